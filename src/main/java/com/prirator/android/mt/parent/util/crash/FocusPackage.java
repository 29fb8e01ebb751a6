/*
 * Reads this app's own package information once and answers version, name, package, icon and
 * channel queries from it through one shared instance. initPackage must run first, because it
 * stores the context and package manager the getters use later. If the package lookup fails, every
 * getter returns its fixed fallback instead. getChannelCode reads the application meta-data on
 * every call through the stored context.
 */
package com.prirator.android.mt.parent.util.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;

import java.io.Serializable;

/**
 *
 * 设备包信息
 *
 */
public class FocusPackage implements Serializable {

    private static FocusPackage instance;

    public static FocusPackage getInstance() {
        if (instance == null) {
            instance = new FocusPackage();
        }
        return instance;
    }


    /**
     * Stays null when initPackage was never called or the lookup failed. Each getter checks it and
     * falls back to a default.
     */
    private PackageInfo info = null;
    private PackageManager pm;
    private Context mContext;

    public void initPackage(Context context) {
        mContext = context;
        pm = context.getPackageManager();
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getLocalVersionCode() {
        return info != null ? info.versionCode : 1;
    }

    public String getLocalVersionName() {
        return info != null ? info.versionName : "1.0.0";
    }

    public String getAppName() {
        // When info is present, the label is loaded through the stored package manager. Otherwise
        // the app_name string resource is read through the application context.
        return info != null ? (String) info.applicationInfo.loadLabel(pm) : MTApplication.getContext().getString(R.string.app_name);
    }

    public String getPackageName() {
        return info != null ? info.packageName : "com.prirator.android.components.mt.sdk";
    }

    public int getAppIcon() {
        return info != null ? info.applicationInfo.icon : R.mipmap.launcher_logo;
    }

    /**
     * 渠道类型,默认focusteach
     */
    public String getChannelCode() {
        // getMetaData returns an empty string for a missing key or any failure, so the length
        // check is what sends those cases to the default channel.
        String code = getMetaData("UMENG_CHANNEL");
        return code == null || code.length() == 0 ? "focusteach" : code;
    }

    /**
     * Returns the meta-data value as text. It returns an empty string when the key is absent or
     * when any exception is caught, such as a null metaData bundle or an unset mContext.
     */
    private String getMetaData(String key) {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

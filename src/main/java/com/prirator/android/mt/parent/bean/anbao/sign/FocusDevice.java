/*
 * Gathers device identity once and keeps it in a process-wide instance. initDevice builds a UUID
 * from hashes of the Android ID and, when READ_PHONE_STATE is granted, of the IMEI and SIM serial.
 * It then picks a model name and a user-agent string and copies every value into Device's own
 * singleton, so code that uses Device sees the same data. Getters return null until initDevice has
 * run, and the setters change only this object, not Device.
 */
package com.prirator.android.mt.parent.bean.anbao.sign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.device.Device;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class FocusDevice implements Serializable {

    /**
     * Created lazily by getInstance; setInstance can replace it.
     */
    private static FocusDevice instance;
    private String myUUID;
    private String deviceModel;
    private String deviceOsVersion;
    private String userAgent;
    private Device.MOBILE_BRAND brand;
    private String appVersion;
    private String channel;
    private String deviceModelDetail;

    public static FocusDevice getInstance() {
        if (instance == null) {
            instance = new FocusDevice();
        }

        return instance;
    }

    public void initDevice(Context context, String version, String channel) {
        this.appVersion = version;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Without the permission these are empty strings, so the UUID then varies only with the
        // Android ID. With the permission, the "" + prefix turns a null result into the text
        // "null".
        String imei = ActivityCompat.checkSelfPermission(context,
                "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED ? "" + tm.getDeviceId() : "";
        String imsi = ActivityCompat.checkSelfPermission(context,
                "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED ? "" + tm.getSimSerialNumber() : "";
        String androidId = "";
        androidId = androidId + Settings.Secure.getString(context.getContentResolver(), "android_id");
        // The Android ID hash fills the high 64 bits of the UUID; in the low 64 bits the IMEI hash
        // is shifted into the upper half and the SIM serial hash is ORed into the lower half.
        long m = (long) androidId.hashCode();
        long n = (long) imei.hashCode() << 32 | (long) imsi.hashCode();
        this.myUUID = (new UUID(m, n)).toString();
        // Honor devices report HUAWEI as the model and keep the real brand in the detail; for
        // example, brand HONOR, device x and model y give the detail "HONOR x y", while other
        // brands give just "x y".
        if (Build.BRAND.toLowerCase().equals("honor")) {
            this.deviceModel = "HUAWEI";
            this.deviceModelDetail = Build.BRAND
                    + " " + Build.DEVICE + " " + Build.MODEL;
        } else {
            this.deviceModel = Build.BRAND;
            this.deviceModelDetail = Build.DEVICE + " " + Build.MODEL;
        }
        this.brand = Device.MOBILE_BRAND.getBrand(this.deviceModel);
        this.deviceOsVersion = Build.VERSION.RELEASE;
        try {
            // Encoded with URLEncoder as UTF-8, so spaces become '+'; for example, model Xiaomi
            // and version 2.1 give ANDROID_MOBILE_PARENT_Xiaomi_2.1.
            this.userAgent =
                    URLEncoder.encode("ANDROID_MOBILE_PARENT_" + deviceModel + "_" + this.appVersion,
                            "utf-8");
        } catch (UnsupportedEncodingException e) {
            this.userAgent =
                    "ANDROID_MOBILE_PARENT_UNKNOW_" + this.appVersion;
        }
        this.channel = channel;
        if (GeneralUtils.isNullOrEmpty(myUUID)) {
            myUUID = "UUID_" + brand + "_" + this.deviceModelDetail;
        }

        // Mirrors the values into Device so that code reading Device.getInstance() sees the same
        // identity.
        Device.getInstance().setMyUUID(myUUID);
        Device.getInstance().setAppVersion(this.appVersion);
        Device.getInstance().setDeviceModel(deviceModel);
        Device.getInstance().setDeviceModelDetail(deviceModelDetail);
        Device.getInstance().setBrand(brand);
        Device.getInstance().setUserAgent(userAgent);
        Device.getInstance().setChannel(channel);
        Device.getInstance().setDeviceOsVersion(deviceOsVersion);
    }

    public String getMyUUID() {
        return myUUID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Device.MOBILE_BRAND getBrand() {
        return brand;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceModelDetail() {
        return deviceModelDetail;
    }

    public void setMyUUID(String myUUID) {
        this.myUUID = myUUID;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setBrand(Device.MOBILE_BRAND brand) {
        this.brand = brand;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceModelDetail(String deviceModelDetail) {
        this.deviceModelDetail = deviceModelDetail;
    }

    public static void setInstance(FocusDevice instance) {
        FocusDevice.instance = instance;
    }
}

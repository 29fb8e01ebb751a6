/*
 * Holds a single process-wide description of the client, which getInstance creates empty and
 * initDevice fills from the version and channel it is given, the telephony and Settings ids, and
 * Build values. initDevice derives a UUID string from hashes of those ids, reports Honor devices
 * under the HUAWEI model, picks a MOBILE_BRAND from that model and builds a URL-encoded
 * User-Agent. The getters are read afterwards, for example by CrashHandler's report and by info(),
 * which serialises the object with fastjson. The setters let the same bean be filled by hand or
 * from JSON.
 */
package com.prirator.android.lib.util.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The client device: model, OS, a stable id, the app version and channel, and the User-Agent the
 * app sends with every request. Filled once by initDevice.
 */
public class Device implements Serializable {

    private static Device instance;

    /**
     * Derived in initDevice from hashes, so it stays the same across launches only while
     * android_id and the phone ids stay the same.
     */
    private String myUUID;
    private String deviceModel;
    private String deviceModelDetail;
    private String deviceOsVersion;
    private String userAgent;
    /**
     * Derived from deviceModel, so Honor devices, which initDevice renames to HUAWEI, end up as
     * HUAWEI.
     */
    private MOBILE_BRAND brand;
    private String appVersion;
    private String channel;

    /**
     * Phone makers whose push service the app can use; any other maker is OTHER.
     */
    public enum MOBILE_BRAND {
        XIAOMI,
        HUAWEI,
        OTHER;

        /**
         * Matches substrings without regard to case, so "Redmi" gives XIAOMI and any text
         * containing "honor" gives HUAWEI. Null and unmatched text give OTHER.
         */
        public static MOBILE_BRAND getBrand(String deviceModel) {
            if (deviceModel == null) {
                return OTHER;
            }
            String model = deviceModel.toLowerCase();
            if (model.contains("xiaomi") || model.contains("redmi")) {
                return XIAOMI;
            }
            if (model.contains("huawei") || model.contains("honor")) {
                return HUAWEI;
            }
            return OTHER;
        }
    }

    public Device() {
    }

    public static Device getInstance() {
        if (instance == null) {
            synchronized (Device.class) {
                if (instance == null) {
                    instance = new Device();
                }
            }
        }
        return instance;
    }

    public void initDevice(Context context, String version, String channel) {
        this.appVersion = version;
        this.channel = channel;

        // imei and sim serial only with READ_PHONE_STATE; android_id always.
        String imei = "";
        String imsi = "";
        // The permission check keeps TelephonyManager from being called without the permission.
        // The catch below still covers a SecurityException thrown by the calls themselves.
        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    // Joining with "" turns a null id into the text "null", so the hashCode calls
                    // below never get null.
                    imei = "" + tm.getDeviceId();
                    imsi = "" + tm.getSimSerialNumber();
                } catch (SecurityException e) {
                    imei = "";
                    imsi = "";
                }
            }
        }
        // Read whether or not the permission is granted, with the same null-to-text handling as
        // the phone ids.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The android_id hash fills the high 64 bits. The low 64 bits are the imei hash shifted
        // into the top half, OR-ed with the sim serial hash.
        long most = (long) androidId.hashCode();
        long least = (long) imei.hashCode() << 32 | (long) imsi.hashCode();
        // UUID.toString gives the usual 36-character hyphenated form.
        this.myUUID = new UUID(most, least).toString();

        // Honor phones are reported as HUAWEI, so getBrand picks HUAWEI, and the real brand is
        // kept at the front of the detail text.
        if ("honor".equalsIgnoreCase(Build.BRAND)) {
            this.deviceModel = "HUAWEI";
            this.deviceModelDetail = Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL;
        } else {
            this.deviceModel = Build.BRAND;
            this.deviceModelDetail = Build.DEVICE + " " + Build.MODEL;
        }
        this.brand = MOBILE_BRAND.getBrand(this.deviceModel);
        this.deviceOsVersion = Build.VERSION.RELEASE;
        try {
            // URL-encoding keeps the header value ASCII: spaces in the brand become "+" and other
            // characters become %XX escapes.
            this.userAgent = URLEncoder.encode("ANDROID_MOBILE_PARENT_" + deviceModel + "_" + appVersion, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // utf-8 is a charset every JVM must support, so this fallback is not expected to run.
            this.userAgent = "ANDROID_MOBILE_PARENT_UNKNOW_" + appVersion;
        }
    }

    /**
     * The device as JSON text, sent with the login and to H5 pages.
     */
    public String info() {
        // fastjson builds the JSON from the getters, so when initDevice has not run,
        // getUserAgent's fallback text appears here as well.
        return JSON.toJSONString(this);
    }

    public String getMyUUID() {
        return myUUID;
    }

    public void setMyUUID(String myUUID) {
        this.myUUID = myUUID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModelDetail() {
        return deviceModelDetail;
    }

    public void setDeviceModelDetail(String deviceModelDetail) {
        this.deviceModelDetail = deviceModelDetail;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    /**
     * Before initDevice has run this is the "unknown device" agent, never null, since it goes into
     * a request header.
     */
    public String getUserAgent() {
        if (userAgent == null) {
            // If appVersion is also unset, string concatenation makes the agent end in "null".
            return "ANDROID_MOBILE_PARENT_UNKNOW_" + appVersion;
        }
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public MOBILE_BRAND getBrand() {
        return brand;
    }

    public void setBrand(MOBILE_BRAND brand) {
        this.brand = brand;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}

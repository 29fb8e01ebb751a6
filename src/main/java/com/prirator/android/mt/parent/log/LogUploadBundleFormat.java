/*
 * Builds and reads the Bundle passed to the log upload service. One method creates it from a URL,
 * log id and version, one renders its recognized keys as text for logging, and one turns them into
 * key-value pairs for the upload request. Two key filters decide what each reader sees: the url
 * key is printed but not sent as a parameter.
 */
package com.prirator.android.mt.parent.log;

import android.os.Bundle;

import com.prirator.android.components.mt.sdk.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public final class LogUploadBundleFormat {
    /**
     * Bundle key names shared by the builder and both readers; every value under them is read back
     * as a String.
     */
    public static String url = "url";
    public static String version = "version";
    public static String logId = "logId";
    public static String userName = "userName";
    public static String domain = "domain";
    public static String equipment = "equipment";
    public static String desc = "desc";

    public static Bundle fetchUserLog(String baseurl, String logId, String version) {
        // StringUtils.isEmpty treats null and "" alike, so any missing argument fails before a
        // bundle is built.
        if (StringUtils.isEmpty(baseurl) || StringUtils.isEmpty(logId) || StringUtils.isEmpty(version)) {
            throw new RuntimeException("parameter is null");
        }

        Bundle bundle = new Bundle();
        bundle.putString(LogUploadBundleFormat.url, baseurl);
        bundle.putString(LogUploadBundleFormat.logId, logId);
        bundle.putString(LogUploadBundleFormat.version, version);
        return bundle;
    }

    public static String toString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        Set<String> set = bundle.keySet();
        for (String key : set) {
            // Unrecognized keys are skipped so only known upload fields appear.
            if (!isValidKey(key)) {
                continue;
            }
            String value = (String) bundle.get(key);
            sb.append(key);
            sb.append(":");
            sb.append(value);
            sb.append(",");
        }
        sb.append("}");
        // Drops the trailing separator: {logId:5,} becomes {logId:5}; for an empty bundle the
        // character before } is {, so {} is kept.
        if (sb.charAt(sb.lastIndexOf("}") - 1) == ',') {
            sb.deleteCharAt(sb.lastIndexOf("}") - 1);
        }
        return sb.toString();
    }


    public static  List<KeyValue> bundleToKeyValue(Bundle bundle) {

        List<KeyValue> result = new ArrayList<KeyValue>();
        Set<String> set = bundle.keySet();
        for (String key : set) {
            if (!isValidParams(key)) {
                continue;
            }
            String value = (String) bundle.get(key);
            KeyValue keyValue = new KeyValue(key,value);
            result.add(keyValue);
        }
        // Returns null rather than an empty list when no parameter keys are present; the service
        // passes this result straight to the upload task.
        if (result.size() == 0) {
            result = null;
        }
        return result;
    }

    /**
     * Upload parameters exclude url, which the service hands to the upload task separately as the
     * target address.
     */
    private static boolean isValidParams(String key) {
        if (key.equals(logId) || key.equals(userName) || key.equals(version)
                || key.equals(domain) || key.equals(equipment) || key.equals(desc)) {
            return true;
        }
        return false;
    }

    private static boolean isValidKey(String key) {
        if (key.equals(logId) || key.equals(userName) || key.equals(version)
                || key.equals(domain) || key.equals(equipment) || key.equals(desc)
                || key.equals(LogUploadBundleFormat.url)) {
            return true;
        }
        return false;
    }
}

/*
 * Thin wrappers: the user agent and UUID come from the Device singleton, and the SD card path
 * comes from Environment.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.os.Environment;

import com.prirator.android.lib.util.device.Device;

/**
 * 设备信息：请求头里的 User-Agent、设备标识、SD 卡路径
 */
public class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    public static String getUserAgent() {
        return Device.getInstance().getUserAgent();
    }

    public static String getMyUUID(Context context) {
        return Device.getInstance().getMyUUID();
    }

    /**
     * @return SD 卡根目录，未挂载时为 null
     */
    public static String getSDPath() {
        // Returns null for every state other than mounted, including a read-only mount.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}

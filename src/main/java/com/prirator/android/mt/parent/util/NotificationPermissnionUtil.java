/*
 * Wraps the support library's notification check so that a null context or a thrown exception
 * becomes null instead of an answer.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 系统通知权限检查
 */
public class NotificationPermissnionUtil {

    private NotificationPermissnionUtil() {
    }

    /**
     * 本应用的系统通知是否打开
     *
     * @return true 打开，false 被用户关闭，null 无法判断（调用方按打开处理）
     */
    public static Boolean isNotificationEnabled(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The result is boxed into Boolean so that a third, unknown state can be returned.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            return null;
        }
    }
}

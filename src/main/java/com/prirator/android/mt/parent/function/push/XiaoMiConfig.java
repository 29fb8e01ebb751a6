/*
 * Wraps the MiPush client calls the app uses: registration with a debug logger, binding and
 * dropping an alias, pausing and resuming delivery, and choosing how local notifications alert.
 * Pausing and resuming are tied to the alias: pausePush stops delivery, drops the alias and clears
 * shown notifications, while resumePush binds the alias before resuming. registerPush leaves
 * delivery paused when no alias is given, so pushes stay off until an alias is set. The
 * notification type comes from sound and vibration flags in the app's shared-preference settings,
 * each on by default.
 */
package com.prirator.android.mt.parent.function.push;

import android.content.Context;
import android.util.Log;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefSetting;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送相关配置文件
 */
public class XiaoMiConfig {
    // 进程名
    public static String CURRENT_PROCESS_NAME = "com.prirator.android.mt.parent:core";
    private static final String TAG = "XiaoMiConfig";

    /**
     * 设置别名
     */
    public static void setAlias(Context context, String alias) {
        // The null argument means no category is passed; the outcome arrives later through the
        // receiver's onCommandResult as a set-alias command.
        MiPushClient.setAlias(context, alias, null);
    }

    /**
     * 取消别名
     */
    public static void unsetAlias(Context context, String alias) {
        MiPushClient.unsetAlias(context, alias, null);
    }

    /**
     * 暂停推送
     */
    public static void pausePush(Context context, String alias) {
        // Delivery is paused first, then the alias is dropped, then notifications already in the
        // tray are removed; the receiver also pauses again when the unset-alias succeeds.
        MiPushClient.pausePush(context, null);
        unsetAlias(context, alias);
        MiPushClient.clearNotification(context);
    }

    /**
     * 恢复推送
     * 
     * @param context
     */
    public static void resumePush(Context context, String alias) {
        // The alias is bound before resuming; a successful non-empty set-alias makes the receiver
        // resume delivery as well.
        setAlias(context, alias);
        MiPushClient.resumePush(context, null);
    }

    /**
     * 注册小米推送，别名为空时暂停推送
     */
    public static void registerPush(Context context, String alias) {
        // Registration is requested first; its result is reported to the receiver under the
        // register command.
        MiPushClient.registerPush(context, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
        // Routes SDK log lines, with or without a throwable, to Android debug logging under this
        // class's tag.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(context, newLogger);

        // A null or empty alias means no user is bound yet, so delivery stays paused until
        // resumePush or a successful set-alias resumes it.
        if (GeneralUtils.isNullOrEmpty(alias)) {
            MiPushClient.pausePush(context, null);
        }
    }

    /**
     * 设置通知类型->关闭声音/关闭震动
     * 
     * @param context
     */
    public static void setLocalNotificationType(Context context) {
        // If the preference bridge or its settings object is null, both flags keep their default
        // of true, giving sound and vibration.
        FTSharedPrefManager ftSharedPrefManager =
                (FTSharedPrefManager) BridgeFactory.getBridge(
                        "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        boolean isSoundReaded = true;
        boolean isVibrationReaded = true;
        FTSharedPrefSetting kdPreferenceSetting = null;
        if (ftSharedPrefManager != null
                && (kdPreferenceSetting = ftSharedPrefManager.getKDPreferenceSetting()) != null) {
            isVibrationReaded = kdPreferenceSetting.getVibrationReminder();
            isSoundReaded = kdPreferenceSetting.getSoundReminder();
        }

        // The calls run in order. Sound only passes 1, vibration only passes 2, and both on ends
        // with a final call passing 3. Neither on passes 0.
        if (isSoundReaded) {// 声音
            MiPushClient.setLocalNotificationType(context, 1);
        }
        if (isVibrationReaded) {// 震动
            MiPushClient.setLocalNotificationType(context, 2);
        }
        if (isSoundReaded && isVibrationReaded) {// 声音和震动
            MiPushClient.setLocalNotificationType(context, 3);
        }
        if (!isSoundReaded && !isVibrationReaded) {// 无声音无震动
            MiPushClient.setLocalNotificationType(context, 0);
        }
    }

}

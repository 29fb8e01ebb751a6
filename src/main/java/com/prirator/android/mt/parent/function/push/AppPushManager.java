package com.prirator.android.mt.parent.function.push;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;

/**
 * 推送入口：注册、暂停、恢复推送。
 * <p>
 * 推送通道为小米推送（{@link XiaoMiConfig}），以登录的账号作为别名。华为设备原本走华为推送（HMS），
 * 这里没有华为推送 SDK，所以 {@link #connectHMSAgent(Activity)} 只记录日志，所有设备都使用小米推送。
 */
public class AppPushManager {

    private static final L l = new L(AppPushManager.class);

    private AppPushManager() {
    }

    /**
     * 应用启动（权限获取后）注册推送。已登录时以保存的账号为别名；未登录时别名为空，注册后暂停推送，
     * 直到登录成功调用 {@link #resumePush(Context, String)}。
     */
    public static void registerPush(Context context) {
        String alias = "";
        FTSharedPrefUser user = getUserPref(context);
        if (user != null && user.getLoginState()) {
            alias = user.getUserName();
        }
        l.i("registerPush, brand=" + Build.MANUFACTURER + ", alias=" + alias);
        XiaoMiConfig.registerPush(context, alias);
        XiaoMiConfig.setLocalNotificationType(context);
    }

    /**
     * 登录成功后恢复推送：设置别名并按设置里的声音/震动开关设定通知方式。
     */
    public static void resumePush(Context context, String alias) {
        l.i("resumePush, alias=" + alias);
        XiaoMiConfig.resumePush(context, alias);
        XiaoMiConfig.setLocalNotificationType(context);
    }

    /**
     * 退出登录或被踢下线时暂停推送，去掉别名并清除已显示的推送通知。
     */
    public static void pausePush(Context context, String alias) {
        l.i("pausePush, alias=" + alias);
        XiaoMiConfig.pausePush(context, alias);
    }

    /**
     * 华为设备上连接华为移动服务（HMS）以取得推送 token。本应用没有 HMS SDK：
     * 非华为设备直接返回，华为设备只记录日志，推送仍由小米推送完成。
     */
    public static void connectHMSAgent(Activity activity) {
        if (activity == null || !isHuaweiDevice()) {
            return;
        }
        l.i("connectHMSAgent: HMS push is not available, Xiaomi push stays in use");
    }

    private static boolean isHuaweiDevice() {
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return "HUAWEI".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand);
    }

    private static FTSharedPrefUser getUserPref(Context context) {
        try {
            FTSharedPrefManager manager = (FTSharedPrefManager) BridgeFactory.getBridge(
                    "com.prirator.android.mt.parent.SHARED_PREFERENCE", context);
            return manager == null ? null : manager.getKDPreferenceUserInfo();
        } catch (Exception e) {
            l.e("registerPush: user preference unavailable, " + e.getMessage());
            return null;
        }
    }
}

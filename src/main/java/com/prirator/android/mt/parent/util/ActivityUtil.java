/*
 * Static helpers for activities: a click debouncer built on one shared timestamp, reflective
 * switches for status-bar icon color on two vendor systems that both finish by tinting the bar,
 * and a view-to-bitmap snapshot. It also restarts at the loading screen when a restored page has
 * lost its login token, sends a push start notice and looks up display metrics. The last click
 * time, guarded by the class lock, is the only shared state.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prirator.android.mt.parent.activity.loading.LoadingActivity;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 界面相关的小工具：防重复点击、魅族/小米的状态栏深色图标、界面截图
 */
public class ActivityUtil {

    /**
     * 两次点击间隔小于此值（毫秒）算作快速点击
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * One timestamp serves the whole app, so a tap on any control is measured against the previous
     * tap on any other control; 0 means there has been no click yet.
     */
    private static long sLastClickTime = 0;

    private ActivityUtil() {
    }

    /**
     * 距上一次调用是否不到 {@link #FAST_CLICK_INTERVAL} 毫秒。每次调用都记下本次时间，
     * 所以连续快速点击会一直返回 true，间隔足够后的第一次返回 false。
     */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot make a click look fast
        // or slow. For example, taps at 1000 ms and 1300 ms give false and then true; a third tap
        // at 1900 ms is 600 ms after the second, so it gives false.
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < FAST_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }

    /**
     * 魅族 Flyme 系统：设置状态栏图标为深色（dark=true）或浅色，成功时同时把状态栏设为给定颜色。
     *
     * @return 是否为 Flyme 系统并设置成功
     */
    public static boolean flymeSetStatusBarLightMode(Window window, boolean dark, int colorRes) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields exist only on that vendor's builds; elsewhere getDeclaredField throws,
            // and the catch returns false, which is how callers tell the system apart.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only this bit and leaves any other vendor flags untouched; the edited
            // params take effect only once they are handed back to the window.
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            applyStatusBarColor(window, colorRes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 小米 MIUI 系统：设置状态栏图标为深色（dark=true）或浅色，成功时同时把状态栏设为给定颜色。
     *
     * @return 是否为 MIUI 系统并设置成功
     */
    public static boolean mIUISetStatusBarLightMode(Window window, boolean dark, int colorRes) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask, so only the dark-mode bit changes: passing
            // darkModeFlag sets it and passing 0 clears it.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            applyStatusBarColor(window, colorRes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void applyStatusBarColor(Window window, int colorRes) {
        // setStatusBarColor exists from Lollipop on, and a colorRes of 0 means the current color
        // is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && colorRes != 0) {
            window.setStatusBarColor(window.getContext().getResources().getColor(colorRes));
        }
    }

    /**
     * 把界面上的一个View（通常是根View）画成位图，用作弹窗的背景。View 尚未测量时返回 null。
     */
    public static Bitmap getScreenBitmap(Activity activity, View view) {
        // A view of zero size has not been laid out yet, and createBitmap would throw for a width
        // or height of 0.
        if (activity == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            // ARGB_8888 takes 4 bytes per pixel, so 1080x1920 needs about 8 MB, which is why an
            // OutOfMemoryError is caught and turned into null.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 页面在进程被回收后重建（savedInstanceState 不为空）而登录信息已不在时，从启动页重新开始。
     *
     * @param finishSelf 是否同时关闭当前页面
     */
    public static void checkLogin(Activity activity, Bundle savedInstanceState, boolean finishSelf) {
        // A fresh start without saved state, or a token that is present, returns at once; only a
        // restored page with an empty token is redirected.
        if (savedInstanceState == null || !TextUtils.isEmpty(UserSession.getInstance().getEduToken())) {
            return;
        }
        Intent intent = new Intent(activity, LoadingActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back cannot return to
        // pages that had no session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        if (finishSelf) {
            activity.finish();
        }
    }

    /**
     * 接收推送的页面启动时告知友盟推送应用已启动
     */
    public static void umengPush(boolean recivePush, Activity activity) {
        if (recivePush) {
            PushAgent.getInstance(activity).onAppStart();
        }
    }

    /**
     * dp 转 px
     */
    public static float dip2px(Context context, float dpValue) {
        // The result is not rounded, unlike DensityUtil.dip2px; for example, 10 dp at density 2.75
        // gives 27.5.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度（px），系统没有给出时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // The id is looked up by name at runtime; 0 means the system resource is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

/*
 * Converts dp to pixels and reads the screen size in pixels; the one-argument dip2px uses the
 * application context, so callers need no context of their own.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.prirator.android.mt.parent.MTApplication;

/**
 * dp 与 px 的换算、屏幕尺寸
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * 按应用的屏幕密度把 dp 换算成 px（四舍五入）
     */
    public static int dip2px(float dpValue) {
        Context context = MTApplication.getContext();
        // When no application context is available, the system display metrics are used instead.
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * metrics.density + 0.5f);
    }

    /**
     * 按给定上下文的屏幕密度把 dp 换算成 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getXScreenpx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getYScreenpx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * Interpolates between two packed ARGB colors and returns the blended color as an Integer boxed in
 * an Object.
 */
package com.prirator.android.mt.parent.view.dragMenu;

public class DragUtil {
    /**
     * 按fraction在两个ARGB颜色之间逐通道插值
     */
    public static Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer ARGB colors; any other type fails the cast with
        // ClassCastException.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start plus fraction times the difference, truncated toward zero:
        // fraction 0.5 from red 0 to 255 gives 127.
        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                (startB + (int) (fraction * (endB - startB)));
    }
}

/*
 * Wraps ViewPager's touch handling so that an IllegalArgumentException thrown while it handles an
 * event is swallowed and the event reported as not handled.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 修复多点缩放图片时ViewPager抛出"pointerIndex out of range"的问题
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // Thrown by ViewPager when a zooming child has already consumed a pointer.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // Returning false means the pager does not take over the gesture, so the child keeps
            // receiving it.
            return false;
        }
    }
}

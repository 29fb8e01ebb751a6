/*
 * Ends the expand animation of an ExpandableHorizontalView by marking it expanded and putting its
 * body back to full opacity and normal vertical scale, the counterpart of CollapseEndListener.
 */
package com.prirator.android.mt.parent.view.expandable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * @Description HorizontalExpand Animation结束监听器
 */
class ExpandEndListener extends AnimatorListenerAdapter {

    /*
     * 所属的ExpandableHorizontalView
     */
    final ExpandableHorizontalView mHorizontalView;

    /**
     * ExpandEndListener初始化
     */
    ExpandEndListener(ExpandableHorizontalView expandableHorizView) {
        super();
        mHorizontalView = expandableHorizView;
    }

    /**
     * 扩展Animation结束时，更新标志、恢复显示的view设置
     */
    public void onAnimationEnd(Animator animation) {
        mHorizontalView.expand.set(true);
        // Resetting both values makes the body end fully visible at normal size, whatever values
        // the animation left behind.
        mHorizontalView.mBody.setAlpha(1.0f);
        mHorizontalView.mBody.setScaleY(1.0f);
    }

}

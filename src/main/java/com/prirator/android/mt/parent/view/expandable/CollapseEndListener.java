package com.prirator.android.mt.parent.view.expandable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * @Description HorizontalCollapse Animation结束监听器
 */
class CollapseEndListener extends AnimatorListenerAdapter {
    final ExpandableHorizontalView mHorizontalView;

    /**
     * CollapseEndListener初始化
     */
    CollapseEndListener(ExpandableHorizontalView expandableHorizView) {
        super();
        mHorizontalView = expandableHorizView;
    }

    /**
     * 缩进Animation结束时执行
     */
    public void onAnimationEnd(Animator animation) {
        mHorizontalView.expand.set(false);
        // After collapsing, the body is removed from layout and the flag is cleared.
        mHorizontalView.mBody.setVisibility(View.GONE);
    }

}

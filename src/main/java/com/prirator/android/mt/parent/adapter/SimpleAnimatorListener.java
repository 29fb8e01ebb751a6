/*
 * Implements all four Animator callbacks as empty methods. A listener can extend it and override
 * only the events it reacts to, such as the end of an animation.
 */
package com.prirator.android.mt.parent.adapter;

import android.animation.Animator;

/**
 * Animator.AnimatorListener 的空实现，子类只覆盖需要的方法
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

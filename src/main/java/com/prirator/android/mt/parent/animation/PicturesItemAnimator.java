/*
 * Shortens every RecyclerView item animation to the same brief duration, so swapping a grid's
 * whole set of pictures finishes quickly.
 */
package com.prirator.android.mt.parent.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 相册图片格子的动画：整个文件夹的图片一次插入或移除，淡入淡出要短，切换文件夹时不拖沓。
 */
public class PicturesItemAnimator extends DefaultItemAnimator {

    /**
     * Milliseconds. The same 150 is used for add, remove, change and move.
     */
    private static final long DURATION = 150;

    public PicturesItemAnimator() {
        setAddDuration(DURATION);
        setRemoveDuration(DURATION);
        setChangeDuration(DURATION);
        setMoveDuration(DURATION);
        // With change animations off, an item that changes is rebound in place instead of
        // cross-fading between an old and a new view.
        setSupportsChangeAnimations(false);
    }
}

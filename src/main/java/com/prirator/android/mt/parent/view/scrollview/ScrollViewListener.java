package com.prirator.android.mt.parent.view.scrollview;

/**
 * Callbacks from CustomScrollView: scroll position changes, and on finger lift the vertical
 * movement since touch down (positive when the finger moved down).
 */
public interface ScrollViewListener {

    /**
     * onScrollChanged
     * @param scrollView
     * @param x
     * @param y
     * @param oldx
     * @param oldy
     */
    void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);

    /**
     * onEventMovedY
     * @param scrollView
     * @param diffY up:-num, down:+num
     */
    void onEventMovedY(CustomScrollView scrollView, int diffY);

}

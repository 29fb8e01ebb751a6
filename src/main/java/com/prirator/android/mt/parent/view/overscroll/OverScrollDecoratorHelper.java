/*
 * Adds rubber-band over-scroll to a ListView (vertical) or a ViewPager (horizontal) by replacing
 * the platform edge effect with a touch listener. The listener tracks the raw finger position.
 * Once the view can no longer scroll in the drag direction, it cancels the view's own gesture,
 * consumes further moves and translates the view by the drag divided by DRAG_RATIO. On release or
 * cancel it animates the translation back to zero. Dragging back past the rest position ends
 * over-scrolling and restarts the view's gesture with a synthetic down.
 */
package com.prirator.android.mt.parent.view.overscroll;

import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

/**
 * 给列表/翻页控件加上iOS式的越界回弹：在边缘继续拖动时控件随手指移动（有阻尼），
 * 抬手后弹回原位。
 */
public class OverScrollDecoratorHelper {

    /** Drag distance is divided by this while over-scrolling. */
    private static final float DRAG_RATIO = 2.5f;
    /**
     * Length of the bounce-back animation in milliseconds.
     */
    private static final long BOUNCE_BACK_DURATION = 300L;

    private OverScrollDecoratorHelper() {
    }

    /**
     * 竖直方向回弹
     */
    public static void setUpOverScroll(ListView listView) {
        // Turns off the built-in glow so it does not show alongside the translation.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Replaces any touch listener already set on the view.
        listView.setOnTouchListener(new BounceTouchListener(false));
    }

    /**
     * 水平方向回弹：第一页继续右拉、最后一页继续左拉时
     */
    public static void setUpOverScroll(ViewPager viewPager) {
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setOnTouchListener(new BounceTouchListener(true));
    }

    /**
     * Moves the view with the finger once it can no longer scroll in the drag direction, and
     * animates it back to its place on release.
     */
    static class BounceTouchListener implements View.OnTouchListener {
        private final boolean mHorizontal;
        /**
         * Last raw coordinate along the active axis; each delta is measured from it.
         */
        private float mLastPos;
        /**
         * Set once a down, or a first move, has set mLastPos for this gesture; cleared on up or
         * cancel.
         */
        private boolean mTracking;
        private boolean mOverScrolling;
        /**
         * Current translation in pixels; positive means the view is pulled down or right.
         */
        private float mOffset;

        BounceTouchListener(boolean horizontal) {
            this.mHorizontal = horizontal;
        }

        private float position(MotionEvent event) {
            // Uses raw screen coordinates, so the view's own translation does not change the
            // measured delta.
            return mHorizontal ? event.getRawX() : event.getRawY();
        }

        /**
         * @param direction negative: towards start (drag down/right), positive: towards end
         */
        private boolean canScroll(View v, int direction) {
            return mHorizontal ? v.canScrollHorizontally(direction) : v.canScrollVertically(direction);
        }

        private void sendToView(View v, MotionEvent event, int action) {
            // Works on a copy so the original event is not altered; the copy is recycled after
            // use.
            MotionEvent copy = MotionEvent.obtain(event);
            copy.setAction(action);
            v.onTouchEvent(copy);
            copy.recycle();
        }

        private void applyOffset(View v) {
            if (mHorizontal) {
                v.setTranslationX(mOffset);
            } else {
                v.setTranslationY(mOffset);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastPos = position(event);
                    mTracking = true;
                    // Returns false so the view still receives the down and can scroll normally.
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    float pos = position(event);
                    if (!mTracking) {
                        // A move with no preceding down only sets the baseline; the next move
                        // produces a delta.
                        mLastPos = pos;
                        mTracking = true;
                        return false;
                    }
                    float delta = pos - mLastPos;
                    mLastPos = pos;
                    if (!mOverScrolling) {
                        // Finger moving down/right means the content wants to scroll to its start.
                        boolean atEdge = delta > 0 ? !canScroll(v, -1) : delta < 0 && !canScroll(v, 1);
                        if (!atEdge) {
                            return false;
                        }
                        mOverScrolling = true;
                        // Cancels the view's own gesture so it stops scrolling while the listener
                        // moves it.
                        sendToView(v, event, MotionEvent.ACTION_CANCEL);
                    }
                    // A 25px finger move shifts the view by 25 / 2.5 = 10px.
                    float newOffset = mOffset + delta / DRAG_RATIO;
                    // Crossing back over the rest position hands the touch back to the view.
                    if ((mOffset > 0 && newOffset <= 0) || (mOffset < 0 && newOffset >= 0)) {
                        mOffset = 0;
                        applyOffset(v);
                        mOverScrolling = false;
                        // A synthetic down restarts the view's gesture from the current point.
                        sendToView(v, event, MotionEvent.ACTION_DOWN);
                        return false;
                    }
                    mOffset = newOffset;
                    applyOffset(v);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    // Animates from the current offset to 0 and returns true, so the view itself
                    // does not receive this up or cancel.
                    if (mOverScrolling || mOffset != 0) {
                        mOverScrolling = false;
                        ObjectAnimator animator = ObjectAnimator.ofFloat(v,
                                mHorizontal ? "translationX" : "translationY", mOffset, 0f);
                        animator.setDuration(BOUNCE_BACK_DURATION);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.start();
                        mOffset = 0;
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}

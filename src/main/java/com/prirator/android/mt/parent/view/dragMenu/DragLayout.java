/*
 * Lays out two children, a menu underneath and a main view on top, and lets a ViewDragHelper slide
 * the main view right by up to 60% of the layout width. The main view's offset is kept in
 * mainLeft, which onLayout reapplies and from which getStatus derives Close, Open or Drag. Each
 * position change reports a 0 to 1 fraction to the listener, plus onOpen or onClose when an end is
 * reached. Releases, open() and close() all settle frame by frame through computeScroll.
 */
package com.prirator.android.mt.parent.view.dragMenu;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单布局：第一个子布局是左侧菜单，第二个是主界面。向右拖动主界面露出菜单，
 * 拖动过程通过DragListener.onDrag(0~1)通知，便于做缩放等动画。
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Drag, Open, Close
    }

    public interface DragListener {
        void onOpen();

        void onClose();

        /**
         * @param percent 0为关闭，1为完全打开
         */
        void onDrag(float percent);
    }

    /** Part of the width the main view moves when open. */
    private static final float RANGE_RATIO = 0.6f;

    private final ViewDragHelper dragHelper;
    private ViewGroup vg_left;
    private ViewGroup vg_main;
    private DragListener dragListener;
    /**
     * Largest offset of the main view, set from the width in onSizeChanged; it is 0 before the
     * first sizing, so open() called then slides nowhere.
     */
    private int range;
    /**
     * Current left offset of the main view, kept between 0 and range by the clamping in the
     * callback.
     */
    private int mainLeft;
    private Status status = Status.Close;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragHelperCallback());
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public ViewGroup getVg_left() {
        return vg_left;
    }

    public ViewGroup getVg_main() {
        return vg_main;
    }

    /**
     * Recomputes and stores status from mainLeft on every call; dispatchDragEvent depends on that
     * side effect.
     */
    public Status getStatus() {
        if (mainLeft == 0) {
            status = Status.Close;
        } else if (mainLeft == range) {
            status = Status.Open;
        } else {
            status = Status.Drag;
        }
        return status;
    }

    /**
     * 动画打开菜单
     */
    public void open() {
        // smoothSlideViewTo returns true while motion is still needed; the invalidation then makes
        // computeScroll step the animation on each frame.
        if (dragHelper.smoothSlideViewTo(vg_main, range, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 动画关闭菜单
     */
    public void close() {
        if (dragHelper.smoothSlideViewTo(vg_main, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must also be ViewGroups, or the casts below throw ClassCastException.
        if (getChildCount() < 2) {
            throw new IllegalStateException("DragLayout needs a menu and a main view");
        }
        vg_left = (ViewGroup) getChildAt(0);
        vg_main = (ViewGroup) getChildAt(1);
        vg_left.setClickable(true);
        vg_main.setClickable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a width of 1000 pixels the range is 600, so the main view can slide as far as x =
        // 600.
        range = (int) (w * RANGE_RATIO);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        vg_left.layout(0, 0, getWidth(), getHeight());
        // Placing the main view at mainLeft keeps an open or half-dragged menu in place across
        // relayouts.
        vg_main.layout(mainLeft, 0, mainLeft + getWidth(), getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // pointer already gone
        }
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void dispatchDragEvent(int newLeft) {
        mainLeft = newLeft;
        // mainLeft is updated even when there is no listener, because onLayout and getStatus read
        // it.
        if (dragListener == null) {
            return;
        }
        // The fraction of the range: with range 600 and mainLeft 300 the listener gets 0.5, and a
        // range of 0 gives 0 instead of dividing by zero.
        float percent = range == 0 ? 0 : mainLeft / (float) range;
        dragListener.onDrag(percent);
        // The old status is saved before getStatus overwrites it, so onOpen or onClose fires once
        // when the offset first reaches range or 0, not on every frame it stays there.
        Status lastStatus = status;
        if (lastStatus != getStatus()) {
            if (status == Status.Close) {
                dragListener.onClose();
            } else if (status == Status.Open) {
                dragListener.onOpen();
            }
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child can be grabbed; dragging the menu moves the main view instead.
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // ViewDragHelper starts a drag over a clickable child only when this range is above
            // zero, and both children are made clickable in onFinishInflate.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // For the main view its proposed left is used directly; for the menu, the drag delta
            // is added to the main view's offset. With range 600, mainLeft 550 and dx 100, the
            // result 650 is clamped to 600.
            int target = child == vg_main ? left : mainLeft + dx;
            return Math.max(0, Math.min(range, target));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int newLeft = changedView == vg_main ? left : Math.max(0, Math.min(range, left));
            if (changedView == vg_left) {
                // The menu stays put; its drag moves the main view.
                vg_left.layout(0, 0, getWidth(), getHeight());
                vg_main.layout(newLeft, 0, newLeft + getWidth(), getHeight());
            }
            dispatchDragEvent(newLeft);
            invalidate();
        }

        /**
         * Releasing at mainLeft 350 with range 600 and no velocity opens, since 350 > 300; any
         * leftward velocity closes, however far the view has moved.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Flung right, or let go past half way: open; otherwise close.
            if (xvel > 0 || (xvel == 0 && mainLeft > range / 2)) {
                open();
            } else {
                close();
            }
        }
    }
}

/*
 * Extends ScrollView so that its first child can be dragged past the top or bottom edge with
 * resistance. The child springs back with an animation when the finger lifts. The listener
 * receives every scroll change, plus the total vertical drag of each gesture. All tracking happens
 * in dispatchTouchEvent before the event reaches ScrollView, so normal scrolling continues.
 * topRect holds the child's resting bounds during a gesture and is cleared when the gesture ends.
 */
package com.prirator.android.mt.parent.view.scrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private View childView;
    private int previousY = 0;
    private int startY = 0;
    private int currentY = 0;
    private int deltaY = 0;
    private int endUpY = 0;

    private Rect topRect = new Rect();

    private ScrollViewListener scrollViewListener = null;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child is tracked. Without one, touch events pass straight through
            // with no overscroll handling.
            childView = getChildAt(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (childView == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                previousY = startY;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = (int) ev.getY();
                deltaY = previousY - currentY;
                // Only the part of the move that shifts the child is used up; the rest of a move
                // under 3px carries over to the next one.
                previousY -= deltaY / 3 * 3;
                // While the content is scrolled somewhere between the top (scroll 0) and the
                // bottom (child height minus view height), ScrollView handles the move alone. The
                // child shifts only at either edge.
                if (getScrollY() != 0 && childView.getMeasuredHeight() - getHeight() > getScrollY()) {
                    break;
                }

                if (topRect.isEmpty()) {
                    // The child's resting bounds are captured once per gesture, on the first move
                    // at an edge, so the release can restore them.
                    topRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
                }

                // Dividing by 3 gives resistance: a 30px downward move gives deltaY -30 and shifts
                // the child 10px down.
                childView.layout(childView.getLeft(), childView.getTop() - deltaY / 3, childView.getRight(), childView.getBottom() - deltaY / 3);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!topRect.isEmpty()) {
                    // The animation is attached first, and then the child is laid out again at the
                    // bounds recorded before dragging.
                    upDownMoveAnimation();
                    childView.layout(topRect.left, topRect.top, topRect.right, topRect.bottom);
                }

                endUpY = (int) ev.getY();

                if (scrollViewListener != null) {
                    // The reported distance is the release y minus the down y. A drag from y=500
                    // up to y=300 reports -200, which matches the sign rule in ScrollViewListener.
                    // A cancel reports the same way.
                    scrollViewListener.onEventMovedY(this, endUpY - startY);
                }

                startY = 0;
                endUpY = 0;
                currentY = 0;

                // Clearing the rectangle makes the next gesture record fresh bounds instead of
                // reusing stale ones.
                topRect.setEmpty();
                break;
        }

        // Every event still reaches ScrollView, so scrolling and child clicks keep working
        // alongside the manual child shifting.
        return super.dispatchTouchEvent(ev);
    }

    private void upDownMoveAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, childView.getTop(), topRect.top);
        // The snap-back lasts 200 ms and speeds up toward its end.
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator());
        childView.setAnimation(animation);
    }

}

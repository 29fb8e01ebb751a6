/*
 * Routes touches on a ListView to the SlideView row under the finger. ACTION_DOWN picks that row
 * with pointToPosition, and every later event of the gesture is forwarded to it through
 * onRequireTouchEvent. Once the row reports a sideways move, the list consumes the gesture itself.
 * On release the list is given a cancel instead of the up, so no item click fires.
 */
package com.prirator.android.mt.parent.view.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 条目可左滑的ListView：把触摸事件转给按下位置的SlideView
 */
public class SlideListView extends ListView {

    private SlideView mFocusedItemView;
    /**
     * INVALID_POSITION until the first down, and again whenever a down lands on no row.
     */
    private int mPosition = INVALID_POSITION;

    public SlideListView(Context context) {
        super(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 最近一次按下的条目位置
     */
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            mPosition = pointToPosition(x, y);
            // Cleared on every down, so a down outside any SlideView row does not keep feeding the
            // previously touched row.
            mFocusedItemView = null;
            if (mPosition != INVALID_POSITION) {
                // getChildAt takes an index among the visible children, so the adapter position is
                // offset by the first visible one; e.g. position 12 with first visible 10 is child
                // 2.
                View child = getChildAt(mPosition - getFirstVisiblePosition());
                if (child instanceof SlideView) {
                    mFocusedItemView = (SlideView) child;
                }
            }
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
            // While an item slides sideways the list must not scroll or click.
            if (mFocusedItemView.ismIsMoveClick()) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A copy of the up, turned into a cancel, resets the list's pressed and scroll
                    // state without performing a click. The copy is recycled because obtain()
                    // takes it from a pool.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            }
        }
        // Rows that are not sliding, and rows that are not SlideViews, get normal list behaviour.
        return super.onTouchEvent(event);
    }
}

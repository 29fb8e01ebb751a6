/*
 * Lets a grid sit inside a scrolling list: it measures to its full content height and consumes
 * move events, so it never scrolls on its own.
 */
package com.prirator.android.mt.parent.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewInListView extends GridView {

    /**
     * @see GridView
     */
    public GridViewInListView(Context context) {
        super(context);
    }

    /**
     * @see GridView#GridView(Context, AttributeSet)
     */
    public GridViewInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see GridView#GridView(Context, AttributeSet, int)
     */
    public GridViewInListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two bits hold
        // the mode. AT_MOST with that size makes GridView lay out every row and report their total
        // height instead of a scrollable window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Move events are consumed without calling super, so the grid cannot scroll. Down and up
        // still pass through, so taps on items still work.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

}

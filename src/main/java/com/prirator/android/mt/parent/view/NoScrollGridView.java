/*
 * Makes a GridView measure tall enough for all its rows, so it does not scroll on its own inside a
 * scrolling parent, and exposes whether a measure pass is in progress.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 多添加了一个判断是否在measure之中的布尔类型
 */
public class NoScrollGridView extends GridView {

    /**
     * Set true at the start of onMeasure and false at onLayout, so it is true between a measure
     * pass and the layout that follows.
     */
    public boolean isOnMeasure = false; //是否在Measure期间

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        // Shifting by 2 keeps the size within the bits a MeasureSpec reserves for size, and
        // AT_MOST with this size lets the grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}

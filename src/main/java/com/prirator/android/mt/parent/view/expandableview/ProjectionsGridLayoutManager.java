/*
 * Sizes a grid so it shows every item at once inside a scrolling parent. onMeasure measures only
 * the first item at one cell's width and uses that height for every row. It then sets the measured
 * height to all rows plus the spacing between them and the vertical padding. Auto-measure and
 * vertical scrolling are both turned off so that this computed height is the one used.
 */
package com.prirator.android.mt.parent.view.expandableview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 放在可滚动容器里的网格：测量时算出全部行的高度（含行间距），RecyclerView本身不再滚动
 */
public class ProjectionsGridLayoutManager extends GridLayoutManager {

    private final int verticalSpacing;

    /**
     * @param spanCount       每行的格数
     * @param verticalSpacing 行间距（像素）
     */
    public ProjectionsGridLayoutManager(Context context, int spanCount, int verticalSpacing) {
        super(context, spanCount);
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Returning false makes RecyclerView call the onMeasure override below instead of its own
        // auto-measure pass.
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int itemCount = state.getItemCount();
        int width = View.MeasureSpec.getSize(widthSpec);
        // With no items or an unbounded width there is no cell width to divide, so the default
        // measuring is used.
        if (itemCount == 0 || View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        // All cells have the height of the first one.
        View first = recycler.getViewForPosition(0);
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / getSpanCount();
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) first.getLayoutParams();
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY);
        int childHeightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        first.measure(childWidthSpec, childHeightSpec);
        int cellHeight = first.getMeasuredHeight();
        if (lp != null) {
            cellHeight += lp.topMargin + lp.bottomMargin;
        }
        // Hands the measured view back to the recycler so the layout pass can reuse it.
        recycler.recycleView(first);

        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (itemCount + getSpanCount() - 1) / getSpanCount();
        // Spacing goes only between rows, so 3 rows of 100px with 10px spacing and no padding give
        // 300 + 20 = 320; rows is at least 1 here because an empty list returned earlier.
        int height = rows * cellHeight + (rows - 1) * verticalSpacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
}

package com.prirator.android.mt.parent.activity.compensationpractice.detail;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 宫格布局的列表分割线
 */
public class GridLayoutManagerSpaceItemDecoration extends RecyclerView.ItemDecoration {
    // 列数
    private int spanCount;
    // 间距
    private int spacing;
    //上方间距
    private int topSpacing;
    // 是否包括边缘
    private boolean includeEdge;

    public GridLayoutManagerSpaceItemDecoration(int spanCount, int spacing, int topSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.topSpacing = topSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 这里分别设置了列之间的间隔 行之间的间隔
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: left/right are 30/10, 20/20, 10/30, so
            // every cell gives up 40 and keeps equal width.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top gap here. Every row gets topSpacing below.
            if (position < spanCount) { // top edge
                outRect.top = topSpacing;
            }
            outRect.bottom = topSpacing; // item bottom
        } else {
            // Here left/right are 0/20, 10/10, 20/0, and the outer sides get nothing. Integer
            // division truncates when spacing is not a multiple of spanCount.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = topSpacing;
            }
        }
    }
}

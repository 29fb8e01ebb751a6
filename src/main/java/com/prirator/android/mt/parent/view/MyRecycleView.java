/*
 * Extends RecyclerView to ask a LoadMoreListener for more items when the user scrolls down near
 * the end of the list. The layout manager given to setLayoutManager is kept in a field that the
 * scroll listener reads. isLoading together with mLoadingItemCount blocks repeated requests until
 * the item count changes.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class MyRecycleView extends RecyclerView {

    private static final String TAG = MyRecycleView.class.getSimpleName();
    private boolean isLoading = false;
    /**
     * Item count at the time the last load was requested; a different count means that load has
     * finished.
     */
    private int mLoadingItemCount;

    public MyRecycleView(Context context) {
        super(context);
        addOnScrollListener(new MyScrollListener());

    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The scroll listener reads this copy, so a layout manager must be set before scrolling
        // starts.
        this.mLayoutManager = layout;
    }

    private LayoutManager mLayoutManager;

    private int getFirstVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            position = 0;
        }
        return position;
    }

    /**
     * Layout managers of other kinds fall back to the last index of the item count.
     */
    private int getLastVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else {
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    interface LoadMoreListener {
        void loadMore();

        boolean isCanLoadMore();
    }

    private LoadMoreListener mLoadMoreListener;

    class MyScrollListener extends OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any change in the item count, whether it grows or shrinks, ends the loading state.
            if (isLoading && mLayoutManager.getItemCount() != mLoadingItemCount) {
                isLoading = false;
            }

            // 向下滑动到距底部4项以内时加载更多
            if (getLastVisiblePosition() >= (mLayoutManager.getItemCount() - 4) && dy > 0
                && mLoadMoreListener != null && mLoadMoreListener.isCanLoadMore() && !isLoading) {
                mLoadMoreListener.loadMore();
                isLoading = true;
                mLoadingItemCount = mLayoutManager.getItemCount();
            }

        }
    }

    public boolean isLoading() {
        return isLoading;
    }


}

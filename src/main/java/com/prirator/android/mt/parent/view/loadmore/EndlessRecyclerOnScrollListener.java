/*
 * Scroll listener for a RecyclerView with a linear layout. It asks subclasses for more data when a
 * forward scroll comes to rest with the last item fully shown, and pauses or resumes an image
 * loader as the scroll state changes. onScrolled records the direction of the latest scroll, and
 * onScrollStateChanged reads that flag on the next state change. The page counter lives only in
 * this listener and only ever goes up.
 */
package com.prirator.android.mt.parent.view.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private LinearLayoutManager mLinearLayoutManager;

    private ImageLoader imageLoader;

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    /**
     * 最后一个完全可见的item的位置
     */
    int lastCompletelyVisiableItemPosition;
    /**
     * 屏幕中可见item的数量
     */
    int visibleItemCount;
    /**
     * recycleView中的item总数
     */
    int totalItemCount;
    /**
     * 是否上拉的标志位
     */
    private boolean isScrollUp = true;

    /**
     * 当前页，从1开始
     */
    private int     currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager,ImageLoader imageLoader,boolean pauseOnScroll, boolean pauseOnFling) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    /**
     * Receives the page number after it has been incremented. The counter starts at 1, so the
     * first call gets 2.
     */
    public abstract void onLoadMore(int currentPage);
    
    /**
     * Checked only after the end of the list has been reached. Returning false leaves currentPage
     * unchanged.
     */
    public abstract boolean checkCanLoadMore();
    
    /**
     * Called on every idle state while an image loader is set, and on each zero-distance scroll
     * callback.
     */
    public abstract void onStop();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Log.d("test", "newState=" + newState);
        // 上拉且停止滑动时检查是否到底部（newState = 0：停止滑动，1：开始滚动，2：正在自动滚动即flinging）
        if (isScrollUp && newState == RecyclerView.SCROLL_STATE_IDLE) {

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            lastCompletelyVisiableItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

            // The end counts as reached when the last completely visible position is the final
            // index. For example, with 20 items, position 19 passes because 19 >= 19. The
            // child-count check stops an empty list from passing with -1 >= -1.
            if (visibleItemCount > 0 && lastCompletelyVisiableItemPosition >= totalItemCount - 1) {
                
                // 可以加载更多的情况下
                if (checkCanLoadMore()) {
                    // 当前页加
                    currentPage++;
                    // 加载新的item中的数据
                    onLoadMore(currentPage);                    
                }                
            }
        }

        // Without an image loader, neither the pause and resume handling nor the onStop call on
        // idle takes place.
        if (imageLoader != null) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    imageLoader.resume();
                    onStop();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (pauseOnScroll) {
                        imageLoader.pause();
                    } else {
                        imageLoader.resume();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (pauseOnFling) {
                        imageLoader.pause();
                    } else {
                        imageLoader.resume();
                    }
                    break;
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Log.d("test", "dx=" + dx + ", dy=" + dy);
        
        // 当中断滑动的时候
        if(dx == 0 && dy == 0) {
            // A callback with no movement in either axis is treated as the scroll having stopped.
            onStop();
        }

        // A scroll counts as "up" only if it moves toward the end and is mostly vertical. dx=0,
        // dy=0 gives true; dx=5, dy=3 gives false.
        if (dy >= 0 && Math.abs(dx) <= Math.abs(dy))
            isScrollUp = true;
        else
            isScrollUp = false;
    }

}

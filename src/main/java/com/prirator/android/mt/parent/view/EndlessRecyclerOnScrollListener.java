/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager. It asks the subclass for the next
 * page when scrolling stops with the last item fully visible, after a scroll that moved the
 * content toward later items. It can also pause an ImageLoader while the list is dragged or flung.
 * onScrolled records the direction in isScrollUp, and onScrollStateChanged reads it when scrolling
 * goes idle. currentPage starts at 1 and only grows, so the first onLoadMore gets page 2.
 */
package com.prirator.android.mt.parent.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 滑动监听抽象类
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
    private int previousTotal = 0;
    // 初始化页码为1
    private int currentPage = 1;
    // 是否向上滑动
    private boolean isScrollUp = true;

    // 项目总个数
    int totalItemCount;

    // 可见项目中的个数
    int visibleItemCount;

    // 最后一个完全可见项目的位置
    int lastCompletelyVisiableItemPosition;

    private LinearLayoutManager mLinearLayoutManager;

    // moved from the older copy (view/loadmore): pauses the image loader while the list scrolls
    private ImageLoader imageLoader;

    /**
     * Read only when an ImageLoader was given. A true flag pauses loading in that scroll state.
     */
    private boolean pauseOnScroll;
    private boolean pauseOnFling;

    /**
     * This constructor leaves imageLoader null, so image pausing and onStop are skipped.
     */
    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager,ImageLoader imageLoader,boolean pauseOnScroll, boolean pauseOnFling) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With 20 items and last fully visible position 19, 19 >= 19 and a load is asked for. An
        // empty list gives position -1 against -1, so the visibleItemCount > 0 check stops that
        // case.
        if (isScrollUp && newState == RecyclerView.SCROLL_STATE_IDLE) {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            lastCompletelyVisiableItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
            // 比较最后一个
            if (visibleItemCount > 0 && lastCompletelyVisiableItemPosition >= totalItemCount - 1) {
                // The page advances only when the subclass agrees. Nothing in this class lowers
                // currentPage.
                if (checkCanLoadMore()) {
                    currentPage++;
                    onLoadMore(currentPage);
                }
            }
        }

        if (imageLoader != null) {
            switch (newState) {
                // Idle always resumes loading and calls onStop, whatever the flags are.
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

    /**
     * Receives the page number already incremented.
     */
    public abstract void onLoadMore(int current_page);

    /**
     * 判断是否能够加载更多
     */
    public abstract boolean checkCanLoadMore ();

    /**
     * 列表停止滚动（只在给了 ImageLoader 时调用）
     */
    public void onStop() {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Zero-delta callbacks keep the last direction. Any upward or mostly sideways move clears
        // the flag. dx 5 with dy 3 gives false, and dx 0 with dy 10 gives true.
        if (dx != 0 || dy != 0) {
            if (dy < 0 || Math.abs(dx) > Math.abs(dy)) {
                isScrollUp = false;
            } else {
                isScrollUp = true;
            }
        }
    }
}

package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.prirator.android.mt.parent.util.NativeImageLoader;

/**
 * 滑动时暂停本地图片加载、停止后恢复加载的RecyclerView
 */
public class AutoLoadRecyclerView extends RecyclerView {

    private NativeImageLoader mImageLoader;
    private boolean mPauseOnScroll;
    private boolean mPauseOnFling;

    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new PauseOnScrollListener());
    }

    /**
     * @param imageLoader   加载器，滑动时暂停它
     * @param pauseOnScroll 手指拖动时是否暂停
     * @param pauseOnFling  惯性滑动时是否暂停
     */
    public void setOnPauseListenerParams(NativeImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.mImageLoader = imageLoader;
        this.mPauseOnScroll = pauseOnScroll;
        this.mPauseOnFling = pauseOnFling;
    }

    private class PauseOnScrollListener extends OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (mImageLoader == null) {
                return;
            }
            switch (newState) {
                case SCROLL_STATE_IDLE:
                    mImageLoader.resume();
                    break;
                case SCROLL_STATE_DRAGGING:
                    if (mPauseOnScroll) {
                        mImageLoader.pause();
                    }
                    break;
                case SCROLL_STATE_SETTLING:
                    if (mPauseOnFling) {
                        mImageLoader.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Load-more footer that shows a frame-animated image and cycling loading text while a page loads,
 * hides itself when loading ends, and can switch to a final message when nothing more is
 * available. The load-more container drives it through onWaitToLoadMore, onLoading and
 * onLoadFinish, and mIsLoading makes repeated onLoading or onLoadFinish calls no-ops until the
 * other one has run.
 */
package com.prirator.android.mt.parent.view.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.LoopTextView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;


public class CustomPtrFooter extends RelativeLayout implements LoadMoreUIHandler {
    private Context mContext;
    /**
     * 是否正在加载
     */
    private boolean mIsLoading = false;

    private LoopTextView mRefreshTv;
    private ImageView mRunBirdIv;
    private AnimationDrawable mAnimationDrawable;

    public CustomPtrFooter(Context context) {
        super(context);
        setView(context);
    }

    public CustomPtrFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        setView(context);
    }

    public CustomPtrFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setView(context);
    }

    private void setView(Context context) {
       this.mContext = context;
       // Inflates into this view; the run_bird_iv background must be an AnimationDrawable, or the
       // cast below throws.
       View view = LayoutInflater.from(context).inflate(R.layout.common_header_refresh, this);
       mRefreshTv = (LoopTextView) view.findViewById(R.id.refresh_tv);
       mRunBirdIv = (ImageView) view.findViewById(R.id.run_bird_iv);
       mAnimationDrawable = (AnimationDrawable) mRunBirdIv.getBackground();

       String[] textArr = mContext.getResources().getStringArray(R.array.try_loading);
       mRefreshTv.runText(textArr);
    }

    /**
     * 加载更多实现的接口，只是做了加载的效果
     * @param container
     */
    @Override
    public void onLoading(LoadMoreContainer container) {
        // Calls made while a load is active return at once, so the animation and text run start
        // only once per load.
        if(mIsLoading) {
            return;
        }
        mIsLoading = true;
        setVisibility(View.VISIBLE);
        mRunBirdIv.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
        // The static text is set first, then the same try_loading array is fed in again before the
        // run starts.
        mRefreshTv.setText(R.string.try_loading);
        String[] textArr = mContext.getResources().getStringArray(R.array.try_loading);
        mRefreshTv.runText(textArr);
        mRefreshTv.beginRun();
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        // Ignores the empty and hasMore flags; it only stops the animations and hides the footer
        // if onLoading started them.
        if(!mIsLoading) {
            return;
        }
        mRefreshTv.stopRun();
        mAnimationDrawable.stop();
        setVisibility(GONE);
        mIsLoading = false;
    }

    /**
     * 当列表滑到底部的时候 会触发这个函数
     * @param container
     */
    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(VISIBLE);
    }

    public void noMore(final int id) {
        setVisibility(VISIBLE);
        mRefreshTv.stopRun();
        mRunBirdIv.setVisibility(View.GONE);
        // The final text is applied 400 ms later on the text view's queue. mIsLoading is left
        // unchanged, so a later onLoadFinish during a load still hides the footer.
        mRefreshTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshTv.setText(id);
            }
        }, 400L);
    }
}

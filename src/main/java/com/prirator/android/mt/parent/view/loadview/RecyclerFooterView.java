/*
 * Footer for a list that shows a frame-animated image with cycling loading text while more items
 * load, then hides or shows a final message. mIsLoading keeps startAnim and loadComplete from
 * acting twice in a row.
 */
package com.prirator.android.mt.parent.view.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.LoopTextView;

/**
 * RecyclerView的footerView
 */
public class RecyclerFooterView extends RelativeLayout {

    private LoopTextView mRefreshTv;
    private ImageView mRunBirdIv;
    private AnimationDrawable mAnimationDrawable;
    /**
     * 是否正在加载
     */
    private boolean mIsLoading = false;

    public RecyclerFooterView(Context context) {
        super(context);
        setView(context);
    }

    private void setView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_header_refresh, this);
        mRefreshTv = (LoopTextView) view.findViewById(R.id.refresh_tv);
        mRunBirdIv = (ImageView) view.findViewById(R.id.run_bird_iv);
        // The run_bird_iv background must be an AnimationDrawable, or this cast throws.
        mAnimationDrawable = (AnimationDrawable) mRunBirdIv.getBackground();
        String[] textArr = context.getResources().getStringArray(R.array.try_loading);
        mRefreshTv.runText(textArr);
    }

    public void startAnim() {
        // Returns at once while a load is active, so the animation starts only once per load.
        if(mIsLoading) {
            return;
        }
        mIsLoading = true;
        setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
        mRefreshTv.beginRun();
        mRunBirdIv.setVisibility(View.VISIBLE);
    }

    public void loadComplete() {
        if(!mIsLoading) {
            return;
        }
        mRefreshTv.stopRun();
        setVisibility(View.GONE);
        mIsLoading = false;
    }

    /**
     * Changes neither visibility nor mIsLoading. If called while the footer is hidden, the message
     * stays hidden, and a later loadComplete during a load still hides it.
     */
    public void noMore(int resId) {
        mRefreshTv.stopRun();
        mRunBirdIv.setVisibility(View.GONE);
        mRefreshTv.setText(resId);
    }
}

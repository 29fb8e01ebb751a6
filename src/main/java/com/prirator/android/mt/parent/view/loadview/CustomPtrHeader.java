/*
 * Pull-to-refresh header that shows pull-hint text while dragging, and a frame-animated image with
 * cycling refreshing text once a refresh starts. mIsRefreshing is true from onUIRefreshPrepare
 * until onUIReset, which keeps position changes from overwriting the text with the drag hint
 * during a refresh.
 */
package com.prirator.android.mt.parent.view.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.LoopTextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomPtrHeader extends FrameLayout implements PtrUIHandler {
    /**
     * 是否正在刷新
     */
    private boolean mIsRefreshing = false;
    private LoopTextView mRefreshTv;
    private ImageView mRunBirdIv;
    private AnimationDrawable mAnimationDrawable;

    public CustomPtrHeader(Context context) {
        super(context);
        setView(context);
    }
    public CustomPtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView(context);
    }

    private void setView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_header_refresh, this);
        mRefreshTv = (LoopTextView) view.findViewById(R.id.refresh_tv);
        mRunBirdIv = (ImageView) view.findViewById(R.id.run_bird_iv);
        // The run_bird_iv background must be an AnimationDrawable, or this cast throws.
        mAnimationDrawable = (AnimationDrawable) mRunBirdIv.getBackground();

        String[] textArr = context.getResources().getStringArray(R.array.try_refreshing);
        mRefreshTv.runText(textArr);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mIsRefreshing = false;
        mRefreshTv.setText(R.string.drag_down_refresh);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mIsRefreshing = true;
        // Only the image animation starts here; the text run waits for onUIRefreshBegin.
        mAnimationDrawable.start();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.d(getClass().getSimpleName(), "onUIRefreshBegin");
        mRefreshTv.beginRun();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // mIsRefreshing stays true after this, so the drag hint is not restored until onUIReset.
        mRefreshTv.stopRun();
        mAnimationDrawable.stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // At a pull percent of 1.2 or more, the release hint shows even during a refresh. At, say,
        // 1.0 the drag hint shows only when not refreshing; otherwise the text is left alone.
        if(ptrIndicator.getCurrentPercent() >= 1.2) {
            mRefreshTv.setText(R.string.release_refresh);
        } else if(!mIsRefreshing){
            mRefreshTv.setText(R.string.drag_down_refresh);
        }
    }
}

/*
 * A pull-to-refresh header for the cube-views PtrFrameLayout, showing an animated icon and a label
 * that changes with the pull distance and the refresh phase. The refreshing flag is set when a
 * refresh begins and cleared on reset. While it is set, position changes cannot overwrite the
 * label with the normal prompt. The label's dot animation runs through TextViewUtil and is stopped
 * when the refresh completes.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomPtrHeader extends FrameLayout implements PtrUIHandler {
	private ImageView iv;
	private TextView tv_refreshing;
	private AnimationDrawable anim;
	private String[] ss = {"努力刷新中.  ", "努力刷新中.. ","努力刷新中...","努力刷新中   "};
	boolean refreshing = false;

	public CustomPtrHeader(Context context) {
		super(context);
		init();
	}

	private void init() {
		View header = LayoutInflater.from(getContext()).inflate(R.layout.common_refreshing, this);
		iv = (ImageView) header.findViewById(R.id.iv_refreshing);
		tv_refreshing = (TextView) header.findViewById(R.id.tv_refreshing);
		anim = (AnimationDrawable) iv.getBackground();
	}

	@Override
	public void onUIReset(PtrFrameLayout ptrFrameLayout) {
		refreshing = false;
		tv_refreshing.setText(R.string.refresh_normal);
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
		anim.start();
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
		refreshing = true;
		TextViewUtil.playTextView(tv_refreshing,ss);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
		// stopPlayTv stops every text cycle started so far, not just this header's. That includes
		// cycles started by a load-more footer or a loading view.
		TextViewUtil.stopPlayTv();
		anim.stop();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		// At an indicator percent of 1.2 or more (for example 1.25) the release prompt shows.
		// Below that (for example 0.8) the normal prompt shows, but only when no refresh is
		// running, so the animated refreshing text is left alone.
		if (ptrIndicator.getCurrentPercent() >= 1.2) {
			tv_refreshing.setText(R.string.refresh_release);
		} else {
			if (!refreshing) {
				tv_refreshing.setText(R.string.refresh_normal);
			}
		}
	}

}

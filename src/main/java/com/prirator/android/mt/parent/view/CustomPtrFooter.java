/*
 * A load-more footer for the cube-views load-more container. It inflates a layout holding an
 * animated image and a text label. When loading begins it shows itself and starts both animations,
 * and when loading finishes it hides itself. The label cycles through four dot patterns via
 * TextViewUtil.playTextView, which keeps running until TextViewUtil.stopPlayTv is called.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

/**
 * 加载更多
 */
public class CustomPtrFooter extends RelativeLayout implements LoadMoreUIHandler {
	private ImageView iv_loadmore;
	private TextView tv_loadmore;
	private AnimationDrawable anim;
	/**
	 * Holds four frames, matching the indexes 0 to 3 that TextViewUtil cycles through.
	 */
	private final String[] ss = {"努力加载中.  ", "努力加载中.. ","努力加载中...","努力加载中   "};

	public CustomPtrFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}

	public CustomPtrFooter(Context context) {
		this(context, null);
	}

	public CustomPtrFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	private void setupViews(Context context) {

		View view = LayoutInflater.from(context).inflate(R.layout.common_loadmore, this);
		iv_loadmore = (ImageView) view.findViewById(R.id.iv_loadmore);
		tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);
		// The image's background in the layout must be an AnimationDrawable, or this cast fails
		// during construction.
		anim = (AnimationDrawable) iv_loadmore.getBackground();
	}

	@Override
	public void onLoading(LoadMoreContainer loadMoreContainer) {
		setVisibility(VISIBLE);
		anim.start();
		TextViewUtil.playTextView(tv_loadmore,ss);
	}

	@Override
	public void onLoadFinish(LoadMoreContainer loadMoreContainer, boolean emptyResult, boolean hasMore) {
		if (!emptyResult) {
			if (hasMore) {
				setVisibility(View.GONE);
			} else {
				Log.i("onLoadFinish", "onLoadFinish");
				setVisibility(View.GONE);
			}
		}else{
			setVisibility(View.GONE);
		}
	}

	@Override
	public void onWaitToLoadMore(LoadMoreContainer loadMoreContainer) {
		setVisibility(VISIBLE);
	}
}

/*
 * Shows the service protocol by loading a bundled HTML page into a WebView, with the header titled
 * from getName.
 */
package com.prirator.android.mt.parent.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;

/**
 * 焦点在线服务协议阅读
 *
 */
public class ReadProtocolActivity extends BaseActivity {
	/** 服务协议view */
	private WebView mWebView;

	@Override
	public void initViews(Context context, View parentView, Bundle savedInstanceState) {
		mWebView = (WebView)findViewById(R.id.about_agreement_first_profile);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {
		mHeader.setActionTitle(getName());
		// Turns off the edge glow when scrolling past either end.
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.loadUrl("file:///android_asset/protocol.html");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_focusteach_service_protocol;
	}

	@Override
	public String getName() {
		return getString(R.string.focusteach_service_protocol);
	}
}

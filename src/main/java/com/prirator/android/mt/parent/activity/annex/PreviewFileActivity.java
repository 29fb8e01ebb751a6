/*
 * Shows a preview of an attached file in a WebView, with a loading overlay on top. doRefresh picks
 * the route. If fileUrl is empty, previewUrl is loaded directly. Otherwise
 * PreviewFilePresenter.initData(previewUrl) is called, and the presenter answers through loadFile
 * or showFail. The overlay stays until the WebViewClient reports that a page has finished. When
 * there is no network, the overlay shows an error whose refresh listener calls doRefresh again.
 */
package com.prirator.android.mt.parent.activity.annex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.annex.PreviewFilePresenter;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

public class PreviewFileActivity extends BaseActivity<PreviewFilePresenter> implements IPreviewFileView, SFLoadingView.LoadingRefreshListener {

    private WebView wv;
    private String previewUrl;
    private String fileUrl;

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        wv = (WebView) findViewById(R.id.wv);
        // The settings are applied in initViews, before initData starts the first load.
        setWvSetting();
    }

    /**
     * 初始化 WebView 相关设置
     */
    private void setWvSetting() {
        // 设置WebView属性，能够执行Javascript脚本
        wv.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        wv.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        wv.getSettings().setBuiltInZoomControls(true);
        // 扩大比例的缩放
        wv.getSettings().setUseWideViewPort(true);
        // 优先使用缓存
        wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Without this client, onPageFinished would never hide the loading overlay.
        wv.setWebViewClient(mWebViewClient);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        if (getIntent() == null) {
            finish();
        }
        // The presenter is attached before doRefresh, because the non-empty fileUrl path calls it
        // immediately.
        presenter = new PreviewFilePresenter();
        presenter.attachView(this);
        previewUrl = getIntent().getStringExtra("previewUrl");
        fileUrl = getIntent().getStringExtra("fileUrl");
        String fileName = getIntent().getStringExtra("fileName");
        mHeader.setActionTitle(fileName);
        // 加载文件
        doRefresh();
    }

    @Override
    public String getName() {
        return getString(R.string.file_preview);
    }

    @Override
    public void loadFile(String url) {
        // Plain string concatenation: fileUrl is appended to the presenter's prefix with no
        // separator or encoding added.
        wv.loadUrl(url + fileUrl);
    }

    @Override
    public void showFail() {
        mLoadView.showErr(R.string.load_fail, R.string.clickrefresh);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_file;
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The overlay is hidden on every finished page load, whether the page came from
            // loadFile or directly from previewUrl.
            mLoadView.setGone();
        }

    };

    @Override
    public void doRefresh() {
        if (NetworkUtil.isNetworkConnected()) {
            mLoadView.showLoading(R.string.loading);
            // An empty or null fileUrl skips the presenter and opens previewUrl as is.
            if (GeneralUtils.isNullOrEmpty(fileUrl)) {
                wv.loadUrl(previewUrl);
            } else {
                presenter.initData(previewUrl);
            }
        } else {
            mLoadView.showErr(R.string.connect_service_fail, R.string.clickrefresh);
        }
    }

}

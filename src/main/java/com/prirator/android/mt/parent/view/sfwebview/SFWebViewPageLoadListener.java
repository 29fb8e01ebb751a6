/*
 * Callbacks reported while a page loads, including failure of the main page.
 */
package com.prirator.android.mt.parent.view.sfwebview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 网页加载过程的监听
 */
public interface SFWebViewPageLoadListener {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    /**
     * 主页面加载失败
     */
    void onPageFailed(WebView webView);

    void onPageFinished(WebView webView, String url);

    void onTokenFailed();
}

/*
 * Runnable that reports a finished page load, with its view and URL, to the web view's JS load
 * listener when one is registered.
 */
package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.webkit.WebView;

/**
 * 通知JS加载监听者页面加载完成
 */
class PageFinishedRunnable implements Runnable {
    final CustomVueWebViewClient client;
    final WebView view;
    final String url;


    PageFinishedRunnable(CustomVueWebViewClient client, WebView view, String url) {
        this.client = client;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        // The listener is looked up at run time through the client's web view, so a null listener
        // skips the callback silently.
        if(this.client.webView.mJsLoadListener != null) {
            this.client.webView.mJsLoadListener.onPageFinished(this.view, this.url);
        }
    }
}

/*
 * Runnable that tells the web view's JS load listener a page failed to load, passing along the
 * failing view; it does nothing when no listener is set.
 */
package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.webkit.WebView;

/**
 * 通知JS加载监听者页面加载失败
 */
class PageFailedRunnable implements Runnable {
    final WebView view;
    final CustomVueWebViewClient client;

    PageFailedRunnable(CustomVueWebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run() {
        // The listener is read when run executes, not at construction, so a listener set or
        // cleared in between is respected.
        if(this.client.webView.mJsLoadListener != null) {
            this.client.webView.mJsLoadListener.onPageFailed(this.view);
        }
    }
}

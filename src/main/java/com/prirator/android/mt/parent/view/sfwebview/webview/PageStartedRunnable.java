/*
 * Runnable that carries a page-start event (view, URL and favicon) from the client to the web
 * view's JS load listener. It does nothing if no listener is registered at the moment it runs.
 */
package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 通知JS加载监听者页面开始加载
 */
class PageStartedRunnable implements Runnable {
    final CustomVueWebViewClient client;
    final WebView view;
    final Bitmap favicon;
    final String url;

    /**
     * The arguments are stored unchanged and handed on to onPageStarted in view, URL, favicon
     * order.
     */
    PageStartedRunnable(CustomVueWebViewClient client, WebView view, String url,
                        Bitmap favicon) {
        this.client = client;
        this.view = view;
        this.url = url;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        if(this.client.webView.mJsLoadListener != null) {
            this.client.webView.mJsLoadListener.onPageStarted(this.view, this.url, this.favicon);
        }
    }
}

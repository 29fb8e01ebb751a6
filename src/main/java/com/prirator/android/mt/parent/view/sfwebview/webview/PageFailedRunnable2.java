package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.webkit.WebView;

class PageFailedRunnable2 implements Runnable {
    final WebView view;
    final CustomVueWebView$1 client;

    PageFailedRunnable2(CustomVueWebView$1 client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run () {
        // This sends the same notice as PageFailedRunnable, passing only the view. Nothing happens
        // without a listener.
        if(this.client.this$0.mJsLoadListener != null) {
            this.client.this$0.mJsLoadListener.onPageFailed(this.view);
        }
    }
}

package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.webkit.WebView;

class PageFailedRunnable implements Runnable {
    final WebView view;
    final CustomVueWebView$1 client;

    PageFailedRunnable(CustomVueWebView$1 client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run() {
        // The listener is checked when this runs. If none is set, the failure notice is dropped.
        if(this.client.this$0.mJsLoadListener != null) {
            this.client.this$0.mJsLoadListener.onPageFailed(this.view);
        }
    }
}

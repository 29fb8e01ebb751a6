package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.webkit.WebView;

class PageFinishedRunnable implements Runnable {
    final CustomVueWebView$1 client;
    final WebView view;
    final String url;


    PageFinishedRunnable(CustomVueWebView$1 client, WebView view, String url) {
        this.client = client;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        // The listener is checked at run time. A null one drops the finished notice for this view
        // and url.
        if(this.client.this$0.mJsLoadListener != null) {
            this.client.this$0.mJsLoadListener.onPageFinished(this.view, this.url);
        }
    }
}

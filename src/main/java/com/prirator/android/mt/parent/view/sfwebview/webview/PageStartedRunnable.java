package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

class PageStartedRunnable implements Runnable {
    final CustomVueWebView$1 client;
    final WebView view;
    final Bitmap favicon;
    final String url;

    PageStartedRunnable(CustomVueWebView$1 client, WebView view, String url,
                        Bitmap favicon) {
        this.client = client;
        this.view = view;
        this.url = url;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        // The listener is read when this runs, not when it is posted, so a null listener at that
        // point drops the notice.
        if(this.client.this$0.mJsLoadListener != null) {
            this.client.this$0.mJsLoadListener.onPageStarted(this.view, this.url, this.favicon);
        }
    }
}

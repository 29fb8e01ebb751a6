package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 通知JS加载监听者页面开始加载
 */
class CustomVueWebView$1$1 implements Runnable {
    final CustomVueWebView$1 outer;
    final WebView view;
    final String url;
    final Bitmap favicon;

    CustomVueWebView$1$1(CustomVueWebView$1 outer, WebView view, String url, Bitmap favicon) {
        this.outer = outer;
        this.view = view;
        this.url = url;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, so one cleared after posting is skipped. Passes
        // the page-start url and favicon.
        if (this.outer.this$0.mJsLoadListener != null)
            this.outer.this$0.mJsLoadListener.onPageStarted(this.view, this.url, this.favicon);
    }
}

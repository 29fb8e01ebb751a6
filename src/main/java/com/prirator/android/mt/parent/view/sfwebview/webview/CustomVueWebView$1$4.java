package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.webkit.WebView;

/**
 * 通知JS加载监听者页面加载完成
 */
class CustomVueWebView$1$4 implements Runnable {
    final CustomVueWebView$1 outer;
    final WebView view;
    final String url;

    CustomVueWebView$1$4(CustomVueWebView$1 outer, WebView view, String url) {
        this.outer = outer;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        // Reports the finished url. Does nothing if mJsLoadListener is null when the task runs.
        if (this.outer.this$0.mJsLoadListener != null)
            this.outer.this$0.mJsLoadListener.onPageFinished(this.view, this.url);
    }
}

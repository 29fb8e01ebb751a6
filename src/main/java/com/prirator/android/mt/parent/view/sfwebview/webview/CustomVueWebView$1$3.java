package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.webkit.WebView;

/**
 * 通知JS加载监听者页面加载失败
 */
class CustomVueWebView$1$3 implements Runnable {
    final CustomVueWebView$1 outer;
    final WebView view;

    CustomVueWebView$1$3(CustomVueWebView$1 outer, WebView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void run() {
        // Reports a load failure. Does nothing if mJsLoadListener is null when the task runs.
        if (this.outer.this$0.mJsLoadListener != null)
            this.outer.this$0.mJsLoadListener.onPageFailed(this.view);
    }
}

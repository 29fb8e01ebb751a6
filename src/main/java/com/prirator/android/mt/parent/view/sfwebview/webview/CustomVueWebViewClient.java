package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * CustomVueWebView的WebViewClient：把加载开始、完成、失败通过投递的Runnable告诉JS加载监听者
 * （监听者在Runnable执行时才读取，期间被清除则不再通知）
 */
class CustomVueWebViewClient extends WebViewClient {

    /** The web view this client belongs to. */
    final CustomVueWebView webView;
    /** Notices go through the main thread's queue, also while the view is not attached. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    CustomVueWebViewClient(CustomVueWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mHandler.post(new PageStartedRunnable(this, view, url, favicon));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mHandler.post(new PageFailedRunnable(this, view));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Failing sub-resources (images, scripts) do not fail the page.
        if (request != null && request.isForMainFrame()) {
            mHandler.post(new PageFailedRunnable(this, view));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // An untrusted certificate is refused, and the page counts as failed.
        handler.cancel();
        mHandler.post(new PageFailedRunnable(this, view));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mHandler.post(new PageFinishedRunnable(this, view, url));
    }
}

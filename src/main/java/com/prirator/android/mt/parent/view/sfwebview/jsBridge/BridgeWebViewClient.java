/*
 * Relays a WebView's page lifecycle to two places: the owning BridgeWebView and an optional
 * SFWebViewPageLoadListener. The view is told when a load starts and, after the bridge script is
 * injected, when it finishes. The listener hears start, finish and failure. On each event the view
 * is handled before the listener, so listener code in onPageFinished runs with the bridge already
 * in the page.
 */
package com.prirator.android.mt.parent.view.sfwebview.jsBridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;

/**
 * BridgeWebView的WebViewClient：页面加载完成时注入JS桥，并把加载开始/完成/失败告诉监听者
 */
public class BridgeWebViewClient extends WebViewClient {

    protected final BridgeWebView mWebView;
    /**
     * Optional; each callback checks it at call time, so a null listener just means no notices.
     */
    private SFWebViewPageLoadListener mLoadPageListener;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.mWebView = webView;
    }

    public void setLoadPageListener(SFWebViewPageLoadListener listener) {
        this.mLoadPageListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mWebView.onPageLoadStarted();
        if (mLoadPageListener != null) {
            mLoadPageListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The bridge script goes in first, so the page's ready handlers can call the app.
        mWebView.injectBridge();
        mWebView.onPageFinished();
        if (mLoadPageListener != null) {
            mLoadPageListener.onPageFinished(view, url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A failure goes to the listener only; the BridgeWebView itself is not told.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mLoadPageListener != null) {
            mLoadPageListener.onPageFailed(view);
        }
    }
}

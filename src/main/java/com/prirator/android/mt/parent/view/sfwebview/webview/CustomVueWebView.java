/*
 * Sets up a WebView for a single-page web app. Every constructor runs init, which turns on
 * JavaScript, DOM storage, the database, UTF-8 default encoding, file access and wide-viewport
 * layout. Load events go through CustomVueWebViewClient and title changes through the nested
 * TitleChromeClient. Both clients hold a reference to this view rather than to a listener.
 * Listeners can therefore be set or replaced after construction without building new clients.
 */
package com.prirator.android.mt.parent.view.sfwebview.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageTitleListener;

/**
 * 承载Vue单页应用的WebView：开启JS和DOM存储，把加载过程告诉JS加载监听者，
 * 把网页标题（单页应用切换路由时会变）告诉标题监听者。
 * <p>
 * Its WebViewClient is {@link CustomVueWebViewClient}.
 */
public class CustomVueWebView extends WebView {

    /**
     * Package-private so the web view client in the same package can reach it.
     */
    SFWebViewPageLoadListener mJsLoadListener;
    /**
     * Read by TitleChromeClient on each title; while null, titles are dropped.
     */
    SFWebViewPageTitleListener mJsTitleListener;

    public CustomVueWebView(Context context) {
        super(context);
        init();
    }

    public CustomVueWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomVueWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Vue apps keep their state in localStorage.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Exercise pages are saved to files and loaded by file:// URL.
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Each client gets this view, not the listeners, so it always sees the current listener
        // fields instead of the values present at construction.
        setWebViewClient(new CustomVueWebViewClient(this));
        setWebChromeClient(new TitleChromeClient(this));
    }

    public void setJsLoadListener(SFWebViewPageLoadListener listener) {
        this.mJsLoadListener = listener;
    }

    public void setJsTitleListener(SFWebViewPageTitleListener listener) {
        this.mJsTitleListener = listener;
    }

    /**
     * Passes document.title to the title listener.
     */
    static class TitleChromeClient extends WebChromeClient {
        private final CustomVueWebView mWebView;

        TitleChromeClient(CustomVueWebView webView) {
            this.mWebView = webView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The listener is checked on each call. A listener set after the page started still
            // gets the next title, and clearing it stops further notices.
            if (mWebView.mJsTitleListener != null) {
                mWebView.mJsTitleListener.onPageTitle(view, title);
            }
        }
    }
}

/*
 * Receives the page title each time it changes.
 */
package com.prirator.android.mt.parent.view.sfwebview;

import android.webkit.WebView;

/**
 * 网页标题（document.title）变化的监听，单页应用切换页面时也会回调
 */
public interface SFWebViewPageTitleListener {

    void onPageTitle(WebView webView, String title);
}

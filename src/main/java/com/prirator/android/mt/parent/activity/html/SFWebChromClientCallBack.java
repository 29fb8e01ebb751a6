/*
 * Callbacks mirroring WebChromeClient's custom view show and hide events, passing the view and its
 * callback.
 */
package com.prirator.android.mt.parent.activity.html;

import android.view.View;
import android.webkit.WebChromeClient;

public interface SFWebChromClientCallBack {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onHideCustomView();
}

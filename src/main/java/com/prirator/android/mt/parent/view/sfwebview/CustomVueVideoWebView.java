/*
 * Web view set up for page video: each constructor applies the same media settings after the
 * parent's setup.
 */
package com.prirator.android.mt.parent.view.sfwebview;

import android.content.Context;
import android.util.AttributeSet;

import com.prirator.android.mt.parent.view.sfwebview.webview.CustomVueWebView;

/**
 * 可播放网页视频的CustomVueWebView：视频无需手势即可播放；全屏播放由宿主设置的WebChromeClient处理
 */
public class CustomVueVideoWebView extends CustomVueWebView {

    public CustomVueVideoWebView(Context context) {
        super(context);
        initVideo();
    }

    public CustomVueVideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideo();
    }

    public CustomVueVideoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideo();
    }

    private void initVideo() {
        // Lets page media start without a tap, so videos can autoplay.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Video frames are drawn on the GPU.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }
}

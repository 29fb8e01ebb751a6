package com.prirator.android.mt.parent.view.sfwebview;

import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeWebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * SFWebView的WebViewClient：除了JS桥外，把语音的状态（正常/播放中/下载中/出错）
 * 通过网页注册的"changeMediaStatus"处理器告诉网页，网页据此切换语音按钮的样子
 */
public class SFWebViewClient extends BridgeWebViewClient {

    /** Name of the page handler that shows the voice state. */
    public static final String HANDLER_MEDIA_STATUS = "changeMediaStatus";

    public static final String MEDIA_NORMAL = "normal";
    public static final String MEDIA_PLAY = "play";
    public static final String MEDIA_DOWNLOAD = "download";
    public static final String MEDIA_ERROR = "error";

    private final List<SFJsInteractiveType> mTypes = new ArrayList<SFJsInteractiveType>();

    public SFWebViewClient(SFWebView webView) {
        super(webView);
    }

    /**
     * 网页开启的交互类型
     */
    public void addTypes(List<SFJsInteractiveType> types) {
        for (SFJsInteractiveType type : types) {
            if (!mTypes.contains(type)) {
                mTypes.add(type);
            }
        }
    }

    public void showMediaNormal() {
        showMediaStatus(MEDIA_NORMAL);
    }

    public void showMediaPlay() {
        showMediaStatus(MEDIA_PLAY);
    }

    public void showMediaDownload() {
        showMediaStatus(MEDIA_DOWNLOAD);
    }

    public void showMediaError() {
        showMediaStatus(MEDIA_ERROR);
    }

    private void showMediaStatus(String status) {
        // Only pages with voice playing switched on have a voice button to update. Before the
        // page is loaded the bridge queues the message.
        if (mTypes.contains(SFJsInteractiveType.AUDIO)) {
            mWebView.callHandler(HANDLER_MEDIA_STATUS, status, null);
        }
    }
}

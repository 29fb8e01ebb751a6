package com.prirator.android.mt.parent.view.sfwebview;

/**
 * SFWebView把网页的交互（点图片、反馈）和加载完成交给页面
 */
public interface SFWebViewJsListener {

    /**
     * @param type    交互类型，其function说明具体动作
     * @param message 网页传来的数据，如被点图片的文件id
     */
    void onSFWebviewCall(SFJsInteractiveType type, String message);

    /**
     * 网页加载完成
     */
    void onLoadFinish();
}

package com.prirator.android.mt.parent.view.sfwebview.jsBridge;

/**
 * 网页调用的原生处理器，通过registerHandler按名字注册
 */
public interface BridgeHandler {

    /**
     * @param data     网页传来的数据（字符串或JSON文本）
     * @param function 回复网页；网页没有要回复时调用它也无妨
     */
    void handler(String data, CallBackFunction function);
}

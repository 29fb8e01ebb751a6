/*
 * A BridgeHandler that ignores the data it receives and answers every call with the constant
 * DEFAULT_RESPONSE.
 */
package com.prirator.android.mt.parent.view.sfwebview.jsBridge;

/**
 * 网页调用了未注册的处理器名（或用send发送）时使用的处理器：只回一个固定应答
 */
public class DefaultHandler implements BridgeHandler {

    public static final String DEFAULT_RESPONSE = "DefaultHandler response data";

    @Override
    public void handler(String data, CallBackFunction function) {
        // With a null callback the call is simply dropped and nothing is sent back.
        if (function != null) {
            function.onCallBack(DEFAULT_RESPONSE);
        }
    }
}

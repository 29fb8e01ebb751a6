/*
 * A single-method callback through which one side of the bridge hands a string reply back to the
 * caller.
 */
package com.prirator.android.mt.parent.view.sfwebview.jsBridge;

/**
 * 一次调用的应答：原生回复网页，或网页回复原生的callHandler
 */
public interface CallBackFunction {

    void onCallBack(String data);
}

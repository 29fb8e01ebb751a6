/*
 * Request callbacks: success, failure with message and code, and completion.
 */
package com.prirator.android.lib.capability.request.http;

/**
 * 返回包含头部信息的请求结果接口
 */
public interface ITRequestWithHeadResult<T> {
    void onCompleted();

    void onFailure(String msg, int code, T t);

    void onSuccessful(T t);
}

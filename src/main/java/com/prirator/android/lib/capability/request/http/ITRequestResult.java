package com.prirator.android.lib.capability.request.http;

/**
 * Result of a request whose reply is the {code, value} envelope, delivered on the main thread:
 * onCompleted first, then onSuccessful with the parsed value (code 0) or onFailure.
 * onFailure gets code -1 with a client message when the network or the reply failed, or the
 * server's code with an empty message and the parsed value.
 */
public interface ITRequestResult<T> {

    void onSuccessful(T t);

    void onFailure(String msg, int code, T t);

    void onCompleted();
}

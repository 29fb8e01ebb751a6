package com.prirator.android.components.mt.sdk.android.service;

/**
 * Operations that wait for the server; each has the time after which the app is told it timed out
 * (onOperationTimeout).
 */
public enum Operation {
    LOGIN(20000),
    LOGOUT(10000),
    UPDATE_SIGNATURE(30000),
    GET_SYS_NTY(15000),
    REMOTE_SYNC(30000),
    ACCOUNT_CLEAN(10000),
    SEND_MESSAGE(30000);

    private final long defaultTimeout;

    Operation(long defaultTimeout) {
        this.defaultTimeout = defaultTimeout;
    }

    /** milliseconds */
    public long getDefaultTimeout() {
        return defaultTimeout;
    }
}

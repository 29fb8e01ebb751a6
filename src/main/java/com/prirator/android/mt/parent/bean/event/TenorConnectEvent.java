/*
 * Immutable event holding the connection flag and the completion time. Both are fixed at
 * construction and read through accessors named without a get prefix.
 */
package com.prirator.android.mt.parent.bean.event;

/**
 * 功能描述：长连接(Tenor)连接状态事件
 */
public class TenorConnectEvent {

    /**
     * 是否已连接
     */
    private final boolean connected;
    /**
     * 连接完成的时间(毫秒)
     */
    private final long endTime;

    public TenorConnectEvent(boolean connected, long endTime) {
        this.connected = connected;
        this.endTime = endTime;
    }

    public boolean isConnected() {
        return connected;
    }

    public long endTime() {
        return endTime;
    }
}

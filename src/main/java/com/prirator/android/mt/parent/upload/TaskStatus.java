/*
 * Lists the states a task can hold in the pool manager's status map.
 */
package com.prirator.android.mt.parent.upload;

public enum TaskStatus {
    /**
     * 等待处理
     */
    WAITING,
    /**
     * 正在处理
     */
    PROCESSING,
    /**
     * 异常
     */
    FAILED
}

/*
 * Maps integer codes 1 to 4 to offline sync log states: read, receipt, finished and unfinished.
 */
package com.prirator.android.mt.parent.function.statesync;

/**
 * 发送离线同步日志类型
 */
public enum OfflineLogState {
    /**
     * 已读
     */
    HASREAD(1),
    /**
     * 回执
     */
    BACK(2),
    /**
     * 完成
     */
    FINISH(3),
    /**
     * 未完成
     */
    UN_FINISH(4);

    int value;

    private OfflineLogState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Linear scan over the four constants; any other code, such as 0 or 5, returns null, so
     * callers need a null check.
     */
    public static OfflineLogState getStateByValue(int value) {
        OfflineLogState[] values = OfflineLogState.values();
        for (OfflineLogState offlineLogState : values) {
            if (offlineLogState.getValue() == value) {
                return offlineLogState;
            }
        }
        return null;
    }

}

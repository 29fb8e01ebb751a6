package com.prirator.android.mt.parent.function.statesync;

import java.io.Serializable;

/**
 * 离线同步日志条目：服务端 /offline/list 返回的 log 数组中的一项
 * {b: recId, s: 状态码(见 {@link OfflineLogState})}
 */
public class OfflineLog implements Serializable {

    /**
     * 业务id（接收记录的recId）
     */
    private String b;

    /**
     * 状态码：1 已读，2 撤回，3 完成，4 未完成
     */
    private int s;

    public OfflineLog() {
    }

    public OfflineLog(String b, int s) {
        this.b = b;
        this.s = s;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    @Override
    public String toString() {
        return "OfflineLog{b=" + b + ", s=" + s + "}";
    }
}

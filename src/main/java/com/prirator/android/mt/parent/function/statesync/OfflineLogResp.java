package com.prirator.android.mt.parent.function.statesync;

import java.io.Serializable;
import java.util.List;

/**
 * 离线同步接口的返回值 {log:[{b, s}]}
 */
public class OfflineLogResp implements Serializable {

    /**
     * Null when the server sends no log array; the data managers ignore a null list.
     */
    private List<OfflineLog> log;

    public OfflineLogResp() {
    }

    public List<OfflineLog> getLog() {
        return log;
    }

    public void setLog(List<OfflineLog> log) {
        this.log = log;
    }
}

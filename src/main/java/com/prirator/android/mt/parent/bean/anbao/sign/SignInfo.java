/*
 * Holds one day's attendance: the day's time in milliseconds and the ActionRecords of that day,
 * which the field note says arrive sorted by time.
 */
package com.prirator.android.mt.parent.bean.anbao.sign;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：某一天的考勤信息
 */
public class SignInfo implements Serializable {

    /**
     * 考勤日期(毫秒)
     */
    private long uploadTime;
    /**
     * 当天的考勤动作，按时间排序
     */
    private List<ActionRecord> list;

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Returns the list as stored. It may be null when unset, and nothing here re-sorts it.
     */
    public List<ActionRecord> getList() {
        return list;
    }

    public void setList(List<ActionRecord> list) {
        this.list = list;
    }
}

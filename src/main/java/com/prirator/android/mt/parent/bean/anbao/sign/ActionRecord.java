/*
 * Records one attendance action (entry or exit) with its type code, upload time and status.
 * Nothing is validated, so an unset record reads as type 0 (entry), time 0 and status 0.
 */
package com.prirator.android.mt.parent.bean.anbao.sign;

import java.io.Serializable;

/**
 * 功能描述：一次考勤动作(进校/离校)
 */
public class ActionRecord implements Serializable {

    /**
     * 考勤动作类型 0 进校 1 离校 9 进校(单独成组)
     */
    private int attendanceActionType;
    /**
     * 考勤上传时间，0 表示异常
     */
    private long uploadTimeData;
    /**
     * 考勤状态 0 异常 1 正常
     */
    private int status;

    public int getAttendanceActionType() {
        return attendanceActionType;
    }

    public void setAttendanceActionType(int attendanceActionType) {
        this.attendanceActionType = attendanceActionType;
    }

    /**
     * By the field note, 0 also marks an abnormal record. A real upload time must therefore be
     * nonzero to count as one.
     */
    public long getUploadTimeData() {
        return uploadTimeData;
    }

    public void setUploadTimeData(long uploadTimeData) {
        this.uploadTimeData = uploadTimeData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Holds the sign-up data sent as studentJson: an optional record id for edits, the school and
 * batch ids, and the per-field values.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 提交报名表的内容(studentJson)
 */
public class UploadEnrollBean implements Serializable
{
    /**
     * Leave this empty for a new sign-up. Set it to the existing record's id to update that record
     * instead.
     */
    private String recordId;        // 修改时的报名记录id，新增为空
    private String schoolId;        // 学校id
    private String enrollBatchId;   // 批次id
    /**
     * This is declared as ArrayList rather than List, so callers must pass that concrete type.
     */
    private ArrayList<ValueBean> enrollFieldDtoList;    // 字段值

    public String getRecordId()
    {
        return recordId;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getEnrollBatchId()
    {
        return enrollBatchId;
    }

    public void setEnrollBatchId(String enrollBatchId)
    {
        this.enrollBatchId = enrollBatchId;
    }

    public ArrayList<ValueBean> getEnrollFieldDtoList()
    {
        return enrollFieldDtoList;
    }

    public void setEnrollFieldDtoList(ArrayList<ValueBean> enrollFieldDtoList)
    {
        this.enrollFieldDtoList = enrollFieldDtoList;
    }
}

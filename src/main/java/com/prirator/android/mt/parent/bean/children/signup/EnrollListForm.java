/*
 * Describes one admission batch of a school, which is the form picked for a new sign-up. It holds
 * ids and a name, the open and close times, and the field groups that make up the form. Nothing
 * here checks the times against each other or against the current time.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

/**
 * 学校的一个招生批次(新报名时选择的报名表)
 */
public class EnrollListForm implements Serializable
{
    private String enrollBatchId;   // 批次id
    private String batchName;       // 批次名称
    private String code;            // 学校编码
    /**
     * This is a long time value, like endTime. An unset value reads as 0.
     */
    private long startTime;         // 报名开始时间
    private long endTime;           // 报名截止时间
    /**
     * This holds the form's field groups in the order received. It may be null when unset.
     */
    private List<EnrollGroup> enrollGroupDtoList;   // 报名表字段组

    public String getEnrollBatchId()
    {
        return enrollBatchId;
    }

    public void setEnrollBatchId(String enrollBatchId)
    {
        this.enrollBatchId = enrollBatchId;
    }

    public String getBatchName()
    {
        return batchName;
    }

    public void setBatchName(String batchName)
    {
        this.batchName = batchName;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public List<EnrollGroup> getEnrollGroupDtoList()
    {
        return enrollGroupDtoList;
    }

    public void setEnrollGroupDtoList(List<EnrollGroup> enrollGroupDtoList)
    {
        this.enrollGroupDtoList = enrollGroupDtoList;
    }
}

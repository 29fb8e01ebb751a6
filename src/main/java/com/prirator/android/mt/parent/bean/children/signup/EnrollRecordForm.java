/*
 * Holds one enrollment batch: its name, code, IDs, start and end times, publish flag and the list
 * of EnrollRecordGroup records it contains. The getters and setters only store and return values,
 * with no checks. Because the class implements Serializable, writing it with Java serialization
 * also serializes the record list and its elements.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

/**
 * 报名簿的对应的表格
 */
public class EnrollRecordForm implements Serializable {

    private String batchName;
    private String code;
    /**
     * Both times are longs, and nothing here checks that startTime comes before endTime.
     */
    private long endTime;
    private String enrollBatchId;
    /**
     * Stays null until set, so callers that iterate it must check for null first.
     */
    private List<EnrollRecordGroup> enrollRecordDtoList;
    private String enrollSchoolId;
    private boolean hasValue;
    private int isPublish;
    private long startTime;
    private boolean isNpfls;

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEnrollBatchId() {
        return enrollBatchId;
    }

    public void setEnrollBatchId(String enrollBatchId) {
        this.enrollBatchId = enrollBatchId;
    }

    public List<EnrollRecordGroup> getEnrollRecordDtoList() {
        return enrollRecordDtoList;
    }

    public void setEnrollRecordDtoList(
            List<EnrollRecordGroup> enrollRecordDtoList) {
        this.enrollRecordDtoList = enrollRecordDtoList;
    }

    public String getEnrollSchoolId() {
        return enrollSchoolId;
    }

    public void setEnrollSchoolId(String enrollSchoolId) {
        this.enrollSchoolId = enrollSchoolId;
    }

    public boolean isHasValue() {
        return hasValue;
    }

    public void setHasValue(boolean hasValue) {
        this.hasValue = hasValue;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The boolean field is named isNpfls but its accessors are isNpfls and setNpfls, so bean tools
     * that derive property names from accessors see the property as npfls.
     */
    public boolean isNpfls() {
        return isNpfls;
    }

    public void setNpfls(boolean npfls) {
        isNpfls = npfls;
    }
}

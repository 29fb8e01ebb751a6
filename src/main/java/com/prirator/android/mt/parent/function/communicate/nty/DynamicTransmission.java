package com.prirator.android.mt.parent.function.communicate.nty;

import com.prirator.android.mt.parent.bean.dynamic.DynamicMyCourseBean;

import java.io.Serializable;

/**
 * 动态: a new class dynamic; with a business parameter, a lesson of the child's course started.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class DynamicTransmission implements Serializable {

    /** the dynamic id */
    private String dynamicId;
    /** the text to show */
    private String content;
    /** the lesson, for a course dynamic; null otherwise */
    private DynamicMyCourseBean businessParam;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DynamicMyCourseBean getBusinessParam() {
        return businessParam;
    }

    public void setBusinessParam(DynamicMyCourseBean businessParam) {
        this.businessParam = businessParam;
    }
}

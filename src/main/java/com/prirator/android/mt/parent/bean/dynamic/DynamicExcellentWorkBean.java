/*
 * Holds the content of one student-work feed entry: the homework receipt id it points to and the
 * text to show. Both are plain strings that start as null.
 */
package com.prirator.android.mt.parent.bean.dynamic;

import java.io.Serializable;

/**
 * 功能描述：学生佳作动态(type 14)的内容
 */
public class DynamicExcellentWorkBean implements Serializable {
    /**
     * 作业回执id
     */
    private String businessId;
    /**
     * 显示的文字
     */
    private String content;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

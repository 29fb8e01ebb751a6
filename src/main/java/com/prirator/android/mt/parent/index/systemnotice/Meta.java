/*
 * Serializable holder for one system notice's metadata: a record id, a related id, a business-type
 * string and a receiver flag. All four fields are read and written only through plain getters and
 * setters, with no checks on the values.
 */
package com.prirator.android.mt.parent.index.systemnotice;

import java.io.Serializable;

public class Meta implements Serializable {
    /**
     * 主键编号
     */
    private String recId;
    /**
     * 关联编号
     */
    private String relationId;
    /**
     * 数据更新标识
     * DELETE - 删除
     * COMPLETE - 已参与
     * UNCOMPLETE - 未参与
     */
    private String businessType;
    /**
     * 是否是接受者
     */
    private boolean receiver;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public boolean isReceiver() {
        return receiver;
    }

    public void setReceiver(boolean receiver) {
        this.receiver = receiver;
    }

    @Override
    public String toString() {
        // Gives one line such as recId=7, relationId=3, businessType=DELETE, receiver=true; null
        // fields print as null.
        return "recId=" + recId +
                ", relationId=" + relationId +
                ", businessType=" + businessType +
                ", receiver=" + receiver;
    }
}

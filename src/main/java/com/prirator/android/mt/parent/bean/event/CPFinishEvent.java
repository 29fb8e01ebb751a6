/*
 * Event object naming which child finished which score-raising practice paper, carried as childId
 * and cpId strings. The no-argument constructor leaves both null for the setters to fill.
 */
package com.prirator.android.mt.parent.bean.event;

import java.io.Serializable;

/**
 * 功能描述：提分练习完成事件
 */
public class CPFinishEvent implements Serializable {

    public CPFinishEvent() {
        super();
    }

    public CPFinishEvent(String childId, String cpId) {
        this.childId = childId;
        this.cpId = cpId;
    }

    private String childId;
    private String cpId;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }
}

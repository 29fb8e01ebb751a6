/*
 * Event value carrying the id of a leave record whose state changed. It is built either empty,
 * with a null id, or with the given id.
 */
package com.prirator.android.mt.parent.bean.event;

import java.io.Serializable;

/**
 * 功能描述：请假记录状态改变事件，id 为发生改变的记录id
 */
public class LeaveEvent implements Serializable {

    private String id;

    public LeaveEvent() {
        super();
    }

    public LeaveEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Event value naming the page type and the record id that were read. It has only the two-argument
 * constructor, yet both fields can still be changed through setters.
 */
package com.prirator.android.mt.parent.bean.event;

import java.io.Serializable;

/**
 * 功能描述：详情页已读事件
 * type 来源页面(258 请假记录, 259 电子消息), itemId 被读的记录id
 */
public class ReadStatusEvent implements Serializable {

    private int type;
    private String itemId;

    public ReadStatusEvent(int type, String itemId) {
        this.type = type;
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}

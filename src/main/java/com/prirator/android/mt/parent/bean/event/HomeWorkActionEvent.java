/*
 * Pairs an action code with a record id, recId. actionType is meant to hold one of
 * ACTION_SET_EXCELLENT, ACTION_CANCEL_EXCELLENT or ACTION_ADD_COMMENT, but the setter accepts any
 * int.
 */
package com.prirator.android.mt.parent.bean.event;

import java.io.Serializable;

/**
 * 功能描述：批改后家长端作业点赞/评论操作之后通知作业详情刷新页面
 */

public class HomeWorkActionEvent implements Serializable {

    public static final int ACTION_SET_EXCELLENT = 1;
    public static final int ACTION_CANCEL_EXCELLENT = 2;
    public static final int ACTION_ADD_COMMENT = 3;

    private int actionType;
    private String recId;

    public HomeWorkActionEvent(int actionType, String recId) {
        this.actionType = actionType;
        this.recId = recId;
    }

    /**
     * Leaves actionType at 0, which matches none of the three action codes, and recId null.
     */
    public HomeWorkActionEvent() {
        super();
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }
}

/*
 * Event object carrying a clicked electronic message's list position, whether it is read, and the
 * current unread count. Its only constructor takes all three values, so there is no empty
 * instance, and setters can change each value afterwards.
 */
package com.prirator.android.mt.parent.bean.event;

import java.io.Serializable;

/**
 * 功能描述：消息详情标志信息事件
 */
public class ElectronMsgDetailEvent implements Serializable {
    /**
     * position 电子信息被点击项的位置
     * isRead 电子信息属性 已读 {@code true} / 未读 {@code false}
     * unreadMsgCount 未读信息数
     */
    private int position;
    /**
     * Because the boolean field is named isRead, its accessors are isRead() and setRead().
     */
    private boolean isRead;
    private int unreadMsgCount;

    public ElectronMsgDetailEvent(int position, boolean isRead, int unreadMsgCount) {
        super();
        this.position = position;
        this.isRead = isRead;
        this.unreadMsgCount = unreadMsgCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
}

/*
 * Holds one page of leave records with the same layout as the invitation page: an end-of-list
 * flag, an unread count and the records. The nested LeaveRecord carries an id, title, summary,
 * status code, read flag and update time. Nothing is validated, so unset fields keep Java defaults
 * (false, 0, null).
 */
package com.prirator.android.mt.parent.bean.anbao.leave;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：请假记录列表的一页
 */
public class LeaveRecResp implements Serializable {

    /**
     * 是否已到末尾
     */
    private boolean EOF;
    /**
     * 未读数
     */
    private int unreadCount;
    /**
     * 请假记录
     */
    private List<LeaveRecord> messages;

    /**
     * This defaults to false, so a page without the flag reads as having more pages after it.
     */
    public boolean isEOF() {
        return EOF;
    }

    public void setEOF(boolean EOF) {
        this.EOF = EOF;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * This may be null as well as empty. A caller must check before iterating.
     */
    public List<LeaveRecord> getMessages() {
        return messages;
    }

    public void setMessages(List<LeaveRecord> messages) {
        this.messages = messages;
    }

    /**
     * 一条请假记录
     */
    public static class LeaveRecord implements Serializable {
        /**
         * This is an opaque string used as the record's identifier. It is not checked here.
         */
        private String leaveId;
        private String title;
        private String summary;
        /**
         * 1 待处理 2 已受理 3 不受理 4 老师没有审批权限
         */
        private int status;
        /**
         * 0 未读 1 已读
         */
        private int isRead;
        private long updateTime;

        public String getLeaveId() {
            return leaveId;
        }

        public void setLeaveId(String leaveId) {
            this.leaveId = leaveId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        /**
         * Returns the raw code. Only 1 to 4 have meanings listed on the field, and 4 is distinct
         * from 3 even though neither is accepted.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * This is an int flag, not a boolean. 0 means unread and 1 means read, as listed on the
         * field.
         */
        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}

/*
 * Holds one page of invitation (visitor) records as a plain serializable bean: an end-of-list
 * flag, an unread count and the records themselves. The nested InvitedRecord keeps each entry's
 * ids, display text, numeric status and read flag. No field is checked or defaulted. A page whose
 * setters were never called reads as EOF false, unreadCount 0 and a null message list.
 */
package com.prirator.android.mt.parent.bean.anbao.invited;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：邀请(访客)记录列表的一页
 */
public class InvitedRecResp implements Serializable {

    /**
     * 是否已到末尾
     */
    private boolean EOF;
    /**
     * 未读数
     */
    private int unreadCount;
    /**
     * 邀请记录
     */
    private List<InvitedRecord> messages;

    /**
     * Defaults to false when never set, so a page with no flag reads as having more pages after
     * it.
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
     * This can be null as well as empty, because nothing here creates the list.
     */
    public List<InvitedRecord> getMessages() {
        return messages;
    }

    public void setMessages(List<InvitedRecord> messages) {
        this.messages = messages;
    }

    /**
     * 一条邀请记录
     */
    public static class InvitedRecord implements Serializable {
        /**
         * This is an opaque string. The class applies no format or non-null rule to it.
         */
        private String accessId;
        /**
         * 访问码，显示在摘要前
         */
        private String accessCode;
        private String title;
        private String summary;
        /**
         * 1 待处理 2 已通过 3 已拒绝 4/5 已到达 6 已过期
         */
        private int status;
        /**
         * 0 未读 1 已读
         */
        private int isRead;
        private long updateTime;

        public String getAccessId() {
            return accessId;
        }

        public void setAccessId(String accessId) {
            this.accessId = accessId;
        }

        public String getAccessCode() {
            return accessCode;
        }

        public void setAccessCode(String accessCode) {
            this.accessCode = accessCode;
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
         * Returns the raw code. Per the field note, both 4 and 5 mean arrived, and a value outside
         * 1 to 6 has no listed meaning.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * This is an int, not a boolean. Compare it against 0 and 1 as listed on the field.
         */
        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        /**
         * The long is returned as stored. This class sets no unit or time zone for it.
         */
        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}

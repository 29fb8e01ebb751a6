/*
 * Models one page of home-school messages: the unread count, an end-of-list flag, extra info and
 * the message list. ExtendDto and ElectronMessage are static nested classes that are themselves
 * Serializable, so they serialize with the page and can be built without an outer instance. isEOF
 * returns false on a new instance, so a page whose flag was never set reads as not at the end.
 */
package com.prirator.android.mt.parent.bean.electronmessage;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：家校消息列表的一页
 */
public class ElectronMsgResp implements Serializable {

    /**
     * 未读数
     */
    private int unreadCount;
    /**
     * 是否已到末尾
     */
    private boolean EOF;
    /**
     * 扩展信息
     */
    private ExtendDto extendDto;
    /**
     * 消息
     */
    private List<ElectronMessage> messages;

    /**
     * The unread count is an int, 0 when never set. It is not derived from the messages list,
     * which holds only this page.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isEOF() {
        return EOF;
    }

    public void setEOF(boolean EOF) {
        this.EOF = EOF;
    }

    public ExtendDto getExtendDto() {
        return extendDto;
    }

    public void setExtendDto(ExtendDto extendDto) {
        this.extendDto = extendDto;
    }

    /**
     * Returns the stored list as it is, not a copy, and null until setMessages is called.
     */
    public List<ElectronMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ElectronMessage> messages) {
        this.messages = messages;
    }

    /**
     * 扩展信息
     */
    public static class ExtendDto implements Serializable {
        /**
         * 是否有发送家校消息的权限(班牌班级)
         */
        private boolean checkBrandClass;

        /**
         * Returns false on a new instance, so the permission reads as absent when the extra info
         * never sets it.
         */
        public boolean isCheckBrandClass() {
            return checkBrandClass;
        }

        public void setCheckBrandClass(boolean checkBrandClass) {
            this.checkBrandClass = checkBrandClass;
        }
    }

    /**
     * 一条家校消息
     */
    public static class ElectronMessage implements Serializable {
        /**
         * The message id is kept as a string, null until set.
         */
        private String id;
        /**
         * 分页用的行号
         */
        private String rownum;
        /**
         * The title and content are stored as received and returned unchanged, with no formatting
         * applied here.
         */
        private String msgTitle;
        private String msgContent;
        /**
         * 消息标记 0/1/2
         */
        private int msgMarks;
        /**
         * 0 未读 1 已读
         */
        private int msgStatus;
        /**
         * 发送时间(已格式化)
         */
        private String senderTime;
        /**
         * 修改时间(已格式化)，为空时显示发送时间
         */
        private String changeTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The row number is kept as a string, so ordering or comparing pages by it needs the
         * caller to convert it to a number.
         */
        public String getRownum() {
            return rownum;
        }

        public void setRownum(String rownum) {
            this.rownum = rownum;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public void setMsgTitle(String msgTitle) {
            this.msgTitle = msgTitle;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public int getMsgMarks() {
            return msgMarks;
        }

        public void setMsgMarks(int msgMarks) {
            this.msgMarks = msgMarks;
        }

        /**
         * Returns 0 on a new instance, and 0 in the status code reads as unread.
         */
        public int getMsgStatus() {
            return msgStatus;
        }

        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }

        public String getSenderTime() {
            return senderTime;
        }

        public void setSenderTime(String senderTime) {
            this.senderTime = senderTime;
        }

        /**
         * Returns the stored value unchanged. It does not fall back to senderTime when the value
         * is empty; that choice belongs to the caller.
         */
        public String getChangeTime() {
            return changeTime;
        }

        public void setChangeTime(String changeTime) {
            this.changeTime = changeTime;
        }
    }
}

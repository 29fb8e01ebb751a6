/*
 * Holds one notice's detail: identity, sender, times, type, html body, images, voice file and
 * receiving children. For questionnaire notices it also holds the questions, the last submitter
 * and an expiry flag. Receiver and Question lists are stored and returned as given, and Java
 * serialization needs their elements to be Serializable too for the whole object to serialize.
 * Times are held as longs with no unit fixed here.
 */
package com.prirator.android.mt.parent.bean.main;

import com.prirator.android.mt.parent.bean.notice.Question;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：通知详情(问卷通知带有问题)
 */
public class NoticeDetailValueEntity implements Serializable {

    /**
     * 通知回执id
     */
    private String recId;
    /**
     * 通知id
     */
    private String noticeId;
    /**
     * The title is plain text, kept apart from the html body in noticeHtml.
     */
    private String title;
    /**
     * 发送人
     */
    private String senderName;
    /**
     * 发送时间
     */
    private long publishTime;
    /**
     * 问卷截止时间
     */
    private long endTime;
    /**
     * 最后修改时间，与本地缓存相同时不刷新
     */
    private long updateTime;
    /**
     * 通知类型，见 Constants.NoticeType
     */
    private int noticeType;
    /**
     * 通知内容(html)
     */
    private String noticeHtml;
    /**
     * 通知中的图片
     */
    private List<String> fileIds;
    /**
     * 语音文件id
     */
    private String mediaFileId;
    /**
     * 接收人(孩子)
     */
    private List<Receiver> appUsers;
    /**
     * 最后提交问卷的家长id
     */
    private String latestUserId;
    /**
     * 最后提交问卷的家长手机号
     */
    private String latestUserPhone;
    /**
     * 问卷是否已过期
     */
    private boolean overDue;
    /**
     * 问卷的问题
     */
    private List<Question> questions;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * endTime and overDue are stored separately and neither is computed from the other here. A
     * caller may therefore see an end time in the past while overDue is still false.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the int code as stored; no check here ties it to any set of constants.
     */
    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getNoticeHtml() {
        return noticeHtml;
    }

    public void setNoticeHtml(String noticeHtml) {
        this.noticeHtml = noticeHtml;
    }

    /**
     * Holds image ids only, as strings; the voice file is held separately in mediaFileId.
     */
    public List<String> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }

    public String getMediaFileId() {
        return mediaFileId;
    }

    public void setMediaFileId(String mediaFileId) {
        this.mediaFileId = mediaFileId;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by a caller change this entity. It is
     * null until set.
     */
    public List<Receiver> getAppUsers() {
        return appUsers;
    }

    public void setAppUsers(List<Receiver> appUsers) {
        this.appUsers = appUsers;
    }

    /**
     * latestUserId and latestUserPhone are independent strings, so one may be set without the
     * other.
     */
    public String getLatestUserId() {
        return latestUserId;
    }

    public void setLatestUserId(String latestUserId) {
        this.latestUserId = latestUserId;
    }

    public String getLatestUserPhone() {
        return latestUserPhone;
    }

    public void setLatestUserPhone(String latestUserPhone) {
        this.latestUserPhone = latestUserPhone;
    }

    public boolean isOverDue() {
        return overDue;
    }

    public void setOverDue(boolean overDue) {
        this.overDue = overDue;
    }

    /**
     * Returns the stored question list as it is, null until set.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}

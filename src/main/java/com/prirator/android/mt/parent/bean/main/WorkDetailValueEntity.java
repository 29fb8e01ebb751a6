/*
 * Holds one homework's detail. It covers identity, subject, sender, times and html body; then
 * images, voice, and attachments with download and preview addresses; then receiving children,
 * excellent-work students and replies. Several facts are stored twice without one being derived
 * from the other: hasMedia beside mediaFileId, hasAunnex beside annexFiles, excellCount beside
 * excellList, and ifhttps beside the two addresses. Each pair is set independently, so a change to
 * one half is not reflected in the other.
 */
package com.prirator.android.mt.parent.bean.main;

import com.prirator.android.mt.parent.bean.annex.AnnexFile;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：作业详情
 */
public class WorkDetailValueEntity implements Serializable {

    /**
     * 作业回执id
     */
    private String recId;
    /**
     * 作业id
     */
    private String homeworkId;
    /**
     * 科目(作业标题)
     */
    private String subject;
    /**
     * 发送人
     */
    private String senderName;
    /**
     * 发送时间
     */
    private long publishTime;
    /**
     * 最后修改时间，与本地缓存相同时不刷新
     */
    private long updateTime;
    /**
     * 作业内容(html)
     */
    private String homeworkHtml;
    /**
     * 作业中的图片
     */
    private List<String> fileIds;
    /**
     * 语音文件id
     */
    private String mediaFileId;
    /**
     * 是否有语音
     */
    private boolean hasMedia;
    /**
     * 是否有附件
     */
    private boolean hasAunnex;
    /**
     * 附件
     */
    private List<AnnexFile> annexFiles;
    /**
     * 附件下载(打印)地址
     */
    private String url;
    /**
     * 附件预览地址
     */
    private String previewUrl;
    /**
     * 地址是否为 https
     */
    private boolean ifhttps;
    /**
     * 接收人(孩子)
     */
    private List<Receiver> appUsers;
    /**
     * 佳作数
     */
    private int excellCount;
    /**
     * 佳作学生
     */
    private List<ExcellWorkStu> excellList;
    /**
     * 回复
     */
    private List<WorkAnswerEntity> answer;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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
     * Returns 0 on a new instance; it is a long with no unit fixed here.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getHomeworkHtml() {
        return homeworkHtml;
    }

    public void setHomeworkHtml(String homeworkHtml) {
        this.homeworkHtml = homeworkHtml;
    }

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
     * Returns false on a new instance even if mediaFileId has been set, since it is a separate
     * field.
     */
    public boolean isHasMedia() {
        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    /**
     * Not computed from annexFiles, so a true value can sit beside an empty or null list.
     */
    public boolean isHasAunnex() {
        return hasAunnex;
    }

    public void setHasAunnex(boolean hasAunnex) {
        this.hasAunnex = hasAunnex;
    }

    public List<AnnexFile> getAnnexFiles() {
        return annexFiles;
    }

    public void setAnnexFiles(List<AnnexFile> annexFiles) {
        this.annexFiles = annexFiles;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the preview address as stored; url and previewUrl are independent strings.
     */
    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Returns the stored flag only; it is not worked out from url or previewUrl.
     */
    public boolean isIfhttps() {
        return ifhttps;
    }

    public void setIfhttps(boolean ifhttps) {
        this.ifhttps = ifhttps;
    }

    /**
     * Returns the stored receiver list itself, null until set.
     */
    public List<Receiver> getAppUsers() {
        return appUsers;
    }

    public void setAppUsers(List<Receiver> appUsers) {
        this.appUsers = appUsers;
    }

    /**
     * The int count is kept apart from excellList. For example, a detail with excellCount 3 may
     * carry a list of any size, null included.
     */
    public int getExcellCount() {
        return excellCount;
    }

    public void setExcellCount(int excellCount) {
        this.excellCount = excellCount;
    }

    public List<ExcellWorkStu> getExcellList() {
        return excellList;
    }

    public void setExcellList(List<ExcellWorkStu> excellList) {
        this.excellList = excellList;
    }

    /**
     * Replies are WorkAnswerEntity items, the same type used by GoodWorkAnswerRsp. The stored list
     * is returned, not a copy.
     */
    public List<WorkAnswerEntity> getAnswer() {
        return answer;
    }

    public void setAnswer(List<WorkAnswerEntity> answer) {
        this.answer = answer;
    }
}

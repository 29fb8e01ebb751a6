/*
 * Holds one homework reply and the teacher's comment on it. The reply part has its identity,
 * author, text, child, time and files; the comment part has the comment flag, the excellent flag,
 * comment text, files, teacher and time. Reply files and comment files are two separate
 * ResourceFile lists, told apart inside each list by fileType. The comment flag and the comment
 * fields are set independently, so nothing here makes the flag true when commentContent is
 * present.
 */
package com.prirator.android.mt.parent.bean.main;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：一条作业回复(含老师的评语)
 */
public class WorkAnswerEntity implements Serializable {

    /**
     * 回复id
     */
    private String answerId;
    /**
     * 回复人的用户id
     */
    private String addUserId;
    /**
     * 回复人名称
     */
    private String answerName;
    /**
     * 回复的文字
     */
    private String answerContent;
    /**
     * 孩子id
     */
    private String childId;
    /**
     * 回复时间
     */
    private long publishTime;
    /**
     * 回复的图片(fileType 1)和语音(fileType 2)
     */
    private List<ResourceFile> fileIds;
    /**
     * 是否已评语
     */
    private boolean comment;
    /**
     * 是否为佳作
     */
    private boolean excellent;
    /**
     * 评语内容
     */
    private String commentContent;
    /**
     * 评语的语音、图片
     */
    private List<ResourceFile> commentFileIds;
    /**
     * 评语老师
     */
    private String commentTeacher;
    /**
     * 评语时间
     */
    private long commentTime;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    /**
     * addUserId and answerName are set separately, and nothing here checks that they match.
     */
    public String getAddUserId() {
        return addUserId;
    }

    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    public String getAnswerName() {
        return answerName;
    }

    public void setAnswerName(String answerName) {
        this.answerName = answerName;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Returns the stored list itself, not a copy, and null until set.
     */
    public List<ResourceFile> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<ResourceFile> fileIds) {
        this.fileIds = fileIds;
    }

    /**
     * The boolean getters iscomment and isexcellent both return false on a new instance.
     */
    public boolean iscomment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isexcellent() {
        return excellent;
    }

    public void setExcellent(boolean excellent) {
        this.excellent = excellent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    /**
     * This list is separate from getFileIds, so reply files and comment files never share a list
     * here.
     */
    public List<ResourceFile> getCommentFileIds() {
        return commentFileIds;
    }

    public void setCommentFileIds(List<ResourceFile> commentFileIds) {
        this.commentFileIds = commentFileIds;
    }

    public String getCommentTeacher() {
        return commentTeacher;
    }

    public void setCommentTeacher(String commentTeacher) {
        this.commentTeacher = commentTeacher;
    }

    /**
     * publishTime and commentTime are longs that read 0 when unset; no unit is fixed here.
     */
    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }
}

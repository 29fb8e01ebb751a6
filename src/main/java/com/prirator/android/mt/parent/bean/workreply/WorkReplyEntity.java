/*
 * Carries a homework reply for submission: the receipt id, the attached files as ResourceFile
 * entries and the reply text, each read and written through a plain getter and setter with no
 * checks, so unset fields stay null.
 */
package com.prirator.android.mt.parent.bean.workreply;

import com.prirator.android.mt.parent.bean.main.ResourceFile;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：提交作业回复的内容(以 json 参数提交)
 */
public class WorkReplyEntity implements Serializable {

    /**
     * 作业回执id
     */
    private String recId;
    /**
     * 回复的图片、语音
     */
    private List<ResourceFile> fileIds;
    /**
     * 回复的文字
     */
    private String homeworkContent;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public List<ResourceFile> getFileIds() {
        return fileIds;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setFileIds(List<ResourceFile> fileIds) {
        this.fileIds = fileIds;
    }

    public String getHomeworkContent() {
        return homeworkContent;
    }

    public void setHomeworkContent(String homeworkContent) {
        this.homeworkContent = homeworkContent;
    }
}

/*
 * Serializable holder for a homework reply: the record id, the attached resource files and the
 * reply text. Each value is read and written through plain accessors.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.bean.main.ResourceFile;

import java.io.Serializable;
import java.util.List;

/**
 * 功    能：作业提交相关作业
 */
public class RequestWorkReply implements Serializable {
	String recId;
	/**
	 * The setter stores the caller's list reference without copying it, so later edits to that
	 * list show up here.
	 */
	List<ResourceFile> fileIds;//回复作业时传递此参数，数组
	String homeworkContent;//回复作业时传递此参数

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public List<ResourceFile> getFileIds() {
		return fileIds;
	}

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

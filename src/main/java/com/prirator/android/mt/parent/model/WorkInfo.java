/*
 * Serializable homework record exposed through plain getters and setters. It holds ids, title,
 * sender, publish and update times, receivers, three content flags, the HTML body, answers,
 * attached file ids and a media file id with an int second count. No method checks or links fields
 * to one another, so callers must keep them consistent.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：作业对象
 */
public class WorkInfo implements Serializable {
	/**
	 * second and mediaFileId have no explicit initializer, so a new object holds 0 and null for
	 * them.
	 */
	private int second;
	/**
	 * The other strings start empty and the times start at 0, so these getters return non-null
	 * text unless a setter is given null.
	 */
	private long updateTime = 0;
	private String recId = "";
	private String homeworkId = "";
	private String title = "";
	private long publishTime = 0;
	private String senderName = "";
	/**
	 * Unlike answer and fileIds, appUsers starts null, so getAppUsers returns null until
	 * setAppUsers is called.
	 */
	private List<Receiver> appUsers = null;
	/**
	 * The three flags are set independently; nothing here derives them from homeworkHtml, fileIds
	 * or mediaFileId.
	 */
	private boolean hasWord = false;
	private boolean hasPic = false;
	private boolean hasMedia = false;
	private String homeworkHtml = "";//作业内容
	/**
	 * answer and fileIds start as empty mutable lists, so callers can add to the returned list
	 * right away. A setter replaces the reference, and passing null makes the getter return null.
	 */
	private List<WorkAnswerEntity> answer = new ArrayList<WorkAnswerEntity>();
	private List<String> fileIds = new ArrayList<String>();
	private String mediaFileId;
	public String getMediaFileId() {
		return mediaFileId;
	}

	public void setMediaFileId(String mediaFileId) {
		this.mediaFileId = mediaFileId;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	/**
	 * Returns the stored list itself, so edits through it change this object.
	 */
	public List<WorkAnswerEntity> getAnswer() {
		return answer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Receiver> getAppUsers() {
		return appUsers;
	}

	public void setAppUsers(List<Receiver> appUsers) {
		this.appUsers = appUsers;
	}

	public void setAnswer(List<WorkAnswerEntity> answer) {
		this.answer = answer;
	}


	public List<String> getFileIds() {
		return fileIds;
	}


	public void setFileIds(List<String> fileIds) {
		this.fileIds = fileIds;
	}


	public long getPublishTime() {
		return publishTime;
	}


	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}


	public String getHomeworkId() {
		return homeworkId;
	}


	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}


	public String getSenderName() {
		return senderName;
	}


	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}


	public boolean isHasWord() {
		return hasWord;
	}


	public void setHasWord(boolean hasWord) {
		this.hasWord = hasWord;
	}


	public boolean isHasPic() {
		return hasPic;
	}


	public void setHasPic(boolean hasPic) {
		this.hasPic = hasPic;
	}


	public boolean isHasMedia() {
		return hasMedia;
	}


	public void setHasMedia(boolean hasMedia) {
		this.hasMedia = hasMedia;
	}


	public String getHomeworkHtml() {
		return homeworkHtml;
	}


	public void setHomeworkHtml(String homeworkHtml) {
		this.homeworkHtml = homeworkHtml;
	}

}

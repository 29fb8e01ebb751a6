/*
 * Serializable notice record. It holds ids, title, sender, publish, end and update times, the
 * latest user's id and phone, receivers, type, HTML body, questionnaire questions and attachment
 * ids. Strings start as empty strings, the three lists start as null and the times start at 0.
 * Setters store whatever they are given, so a getter returns null after a null was set.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.bean.notice.Question;

import java.io.Serializable;
import java.util.List;

public class NoticeInfo implements Serializable {
	private String noticeId = "";// 通知ID
	private String title = "";// 标题
	private long endTime = 0;// 结束时间
	private long publishTime = 0;// 发表时间
	private String recId = "";// 此条通知的接收id
	private String senderName = "";// 发送者姓名
	/**
	 * Has no initializer, so it starts at 0 like the other long times.
	 */
	private long updateTime;//最后更新时间
	private String latestUserId = "";//最新用户的ID
	private String latestUserPhone = "";//最新用户的手机号
	/**
	 * Stays null until setAppUsers is called, so callers must check it before iterating.
	 */
	private List<NoticeReceiver> appUsers = null;// 通知的接收者及其他信息
	private String noticeType = "";// 通知类型
	private String noticeHtml = "";// html格式的通知内容
	/**
	 * Null for notices that never had questions set.
	 */
	private List<Question> questions = null;// 问题
	/**
	 * Has no initializer, so it is null until setFileIds is called.
	 */
	private List<String> fileIds;//附件文件ids

	
	@Override
	public String toString() {
		return "NoticeInfo{" +
				"noticeId='" + noticeId + '\'' +
				", title='" + title + '\'' +
				", endTime=" + endTime +
				", publishTime=" + publishTime +
				", recId='" + recId + '\'' +
				", senderName='" + senderName + '\'' +
				", updateTime=" + updateTime +
				", lstUserId=" + latestUserId +
				", lstUserPhone=" + latestUserPhone +
				", appUsers=" + appUsers +
				", noticeType='" + noticeType + '\'' +
				", noticeHtml='" + noticeHtml + '\'' +
				", questions=" + questions +
				", fileIds=" + fileIds +
				'}';
	}
	
	public List<String> getFileIds() {
		return fileIds;
	}

	public void setFileIds(List<String> fileIds) {
		this.fileIds = fileIds;
	}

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

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setAppUsers(List<NoticeReceiver> appUsers) {
		this.appUsers = appUsers;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public void setNoticeHtml(String noticeHtml) {
		this.noticeHtml = noticeHtml;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getTitle() {
		return title;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public String getSenderName() {
		return senderName;
	}

	public List<NoticeReceiver> getAppUsers() {
		return appUsers;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public String getNoticeHtml() {
		return noticeHtml;
	}

	public List<Question> getQuestions() {
		return questions;
	}
}

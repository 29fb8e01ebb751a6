/*
 * Serializable questionnaire reply for one received notice, made of the receive id and one
 * NoticeQuestionResults per question. Unlike the element classes, its equality and hashing accept
 * null fields.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述 : 用来提交通知问卷模型回复信息
 * 
 */
public class NoticeQuestionSubmit implements Serializable{
	private String recId;//接收ID
	private List<NoticeQuestionResults> noticeQuestions;
	
	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public List<NoticeQuestionResults> getNoticeQuestions() {
		return noticeQuestions;
	}

	public void setNoticeQuestions(List<NoticeQuestionResults> noticeQuestions) {
		this.noticeQuestions = noticeQuestions;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeQuestionSubmit submits = (NoticeQuestionSubmit) o;

        // A null recId equals only another null recId.
        if (recId == null ? submits.recId != null : !recId.equals(submits.recId)) return false;
        // Delegates to List equality, so the question entries must match in the same order.
        if (noticeQuestions == null ? submits.noticeQuestions != null : !noticeQuestions.equals(submits.noticeQuestions)) return false;
        return true;
    }

	@Override
    public int hashCode() {
        int result = 1;
        // A null list skips the loop and hashes like an empty list. With both fields null the
        // result is 31 * 1 + 0 = 31.
        if (noticeQuestions != null) for (NoticeQuestionResults element : noticeQuestions)
            result = 31 * result + (element == null ? 0 : element.hashCode());
        result = 31 * result + (recId == null ? 0 : recId.hashCode());
        return result;
    }
	
	@Override
	public String toString() {
		return "NoticeQuestionSubmit{" +
				"recId='" + recId + '\'' +
				", noticeQuestions=" + noticeQuestions +
				'}';
	}
}

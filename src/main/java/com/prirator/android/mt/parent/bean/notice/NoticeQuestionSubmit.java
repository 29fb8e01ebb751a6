/*
 * Serializable request body pairing a receipt id with a list of question results. Equality
 * compares both fields, treating two nulls as equal, and the hash folds in each list element in
 * order and then the id, so equal objects hash alike as long as the elements' own hashes agree
 * with their equality.
 */
package com.prirator.android.mt.parent.bean.notice;

import java.io.Serializable;
import java.util.List;

/**
 * Title:NoticeQuestionSubmit
 * Description 提交问题请求bean
 */
public class NoticeQuestionSubmit implements Serializable {

    /**
     * 通知回执ID
     */
    private String recId;

    /**
     * 问题结果集
     */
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        NoticeQuestionSubmit comparisonObj = (NoticeQuestionSubmit) obj;

        if (recId == null ? comparisonObj.recId != null : !recId.equals(comparisonObj.recId)) {
            return false;
        }
        if (noticeQuestions == null ? comparisonObj.noticeQuestions != null
                : !noticeQuestions.equals(comparisonObj.noticeQuestions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and multiplies by 31 before each addition; with a null list and a null id
        // the result is 31 times 1 plus 0, which is 31.
        int result = 1;
        // An empty list and a null list both leave the value at 1, so they hash alike even though
        // equals tells them apart.
        if (noticeQuestions != null) {
            for (NoticeQuestionResults noticeQuestion : noticeQuestions) {
                result = 31 * result + (noticeQuestion == null ? 0 : noticeQuestion.hashCode());
            }
        }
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

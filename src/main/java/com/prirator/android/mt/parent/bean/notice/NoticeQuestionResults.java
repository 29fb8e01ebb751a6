/*
 * Pairs a question id with the list of Answer objects submitted for it. Two results match only
 * when the ids match and the answer lists hold equal answers in the same order.
 */
package com.prirator.android.mt.parent.bean.notice;

import java.io.Serializable;
import java.util.List;

/**
 * Title:NoticeQuestionResults
 * Description 一个问题的提交结果
 */
public class NoticeQuestionResults implements Serializable {

    /**
     * 问题id
     */
    private String questionId;
    /**
     * 问题的回答，一个或多个
     */
    private List<Answer> answers;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NoticeQuestionResults that = (NoticeQuestionResults) o;
        if (questionId == null ? that.questionId != null : !questionId.equals(that.questionId)) {
            return false;
        }
        // List equality compares the elements pairwise in order using Answer.equals, so the same
        // answers in a different order make the results unequal.
        return answers == null ? that.answers == null : answers.equals(that.answers);
    }

    @Override
    public int hashCode() {
        // Hashes answers first and questionId second, the reverse of the order in equals; equal
        // objects still get equal hashes because both fields feed in.
        int result = answers == null ? 0 : answers.hashCode();
        result = 31 * result + (questionId == null ? 0 : questionId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "NoticeQuestionResults{" +
                "questionId='" + questionId + '\'' +
                ", answers=" + answers +
                '}';
    }
}

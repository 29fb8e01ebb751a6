/*
 * Serializable answer set for one questionnaire question: a question id plus one or more
 * QuestionResult answers, with value-based equality and hashing.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;
import java.util.List;

public class NoticeQuestionResults implements Serializable{
	private String questionId;//问题ID
	private List<QuestionResult> answers;//问题回答 one or more
	
	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public List<QuestionResult> getAnswers() {
		return answers;
	}

	public void setAnswers(List<QuestionResult> answers) {
		this.answers = answers;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeQuestionResults submits = (NoticeQuestionResults) o;

        // Dereferences this object's questionId and answers, so both must be non-null before
        // comparing.
        if (!questionId.equals(submits.questionId)) return false;
        // List equality compares element by element in order, so the same answers in a different
        // order are unequal.
        if (!answers.equals(submits.answers)) return false;
        return true;
    }

	@Override
    public int hashCode() {
        // The loop reproduces the List.hashCode formula and then mixes in questionId. With no
        // answers this gives 31 plus the questionId hash, and order matters as it does in equals.
        int result = 1;
        for (QuestionResult element : answers)
            result = 31 * result + (element == null ? 0 : element.hashCode());
        result = 31 * result + questionId.hashCode();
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

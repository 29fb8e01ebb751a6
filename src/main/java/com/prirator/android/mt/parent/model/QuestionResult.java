/*
 * Serializable answer to one question, made of an option id and free-text answer. Both fields
 * start as empty strings, so equals and hashCode work on a fresh instance until a setter stores
 * null.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

public class QuestionResult implements Serializable{
	private String optionId = "";//问题答案ID
	private String answer = "";
	
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}
	
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuestionResult that = (QuestionResult) o;

        // Checks answer first, then optionId; both fields must be equal.
        if (!answer.equals(that.answer)) return false;
        return optionId.equals(that.optionId);
    }

	@Override
    public int hashCode() {
        // For a fresh instance both hashes are 0, so the result is 0 * 31 + 0 = 0.
        int result = optionId.hashCode();
        result = 31 * result + answer.hashCode();
        return result;
    }
	
	@Override
	public String toString() {
		return "Answer{" +
				"optionId='" + optionId + '\'' +
				", answer='" + answer + '\'' +
				'}';
	}
}

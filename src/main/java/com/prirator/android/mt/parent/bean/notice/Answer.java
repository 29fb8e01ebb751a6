/*
 * Holds one answer to a survey question, an option id plus any text entered, and defines equals
 * and hashCode by value so that two answers with the same content compare equal.
 */
package com.prirator.android.mt.parent.bean.notice;

import java.io.Serializable;

/**
 * Title:Answer
 * Description 问卷一个选项的回答：选项id及填写的内容
 */
public class Answer implements Serializable {

    /**
     * 选项id，问答题为空串
     */
    private String optionId = "";
    /**
     * 填写的内容
     */
    private String answer = "";

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Answer that = (Answer) o;
        // Two answers are equal only when both optionId and answer match, with null equal to null;
        // both fields start as "" but the setters accept null, so the null checks are needed.
        if (optionId == null ? that.optionId != null : !optionId.equals(that.optionId)) {
            return false;
        }
        return answer == null ? that.answer == null : answer.equals(that.answer);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, with 0 standing for null, as 31 times
        // the optionId hash plus the answer hash, so equal answers get equal hashes.
        int result = optionId == null ? 0 : optionId.hashCode();
        result = 31 * result + (answer == null ? 0 : answer.hashCode());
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

/*
 * Holds one answer in a score-boost practice, both for submission and for the local cache. It is
 * keyed by the question's own id and its id within the practice.
 */
package com.prirator.android.mt.parent.bean.compensationpractice;

import java.io.Serializable;

/**
 * 功能描述：提分练习一道题的答案(提交及本地缓存使用)
 */
public class AnswerItem implements Serializable {

    /**
     * 题目id
     */
    private String itemId;
    /**
     * 练习中题目的id
     */
    private String cpItemId;
    /**
     * 答案，多个选项以","分隔，如 "A,C"
     */
    private String answer;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCpItemId() {
        return cpItemId;
    }

    public void setCpItemId(String cpItemId) {
        this.cpItemId = cpItemId;
    }

    /**
     * Several choices are joined by ",". For example, "A,C" is two picks, and a single choice is
     * just "B".
     */
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

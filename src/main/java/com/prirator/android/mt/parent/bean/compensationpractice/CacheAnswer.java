/*
 * Holds one cached answer set for score-raising practice: a list of answer items paired with the
 * editCpItemId they belong to. Both fields start null and change only through the setters.
 */
package com.prirator.android.mt.parent.bean.compensationpractice;

import java.util.List;

/**
 * 功能描述：提分练习答案
 */
public class CacheAnswer {
    /**
     * 答案集合
     */
    private List<AnswerItem> mAnswerItems;
    /**
     * Id码
     */
    private String editCpItemId;

    public List<AnswerItem> getAnswerItems() {
        return mAnswerItems;
    }

    public void setAnswerItems(List<AnswerItem> answerItems) {
        this.mAnswerItems = answerItems;
    }

    public String getEditCpItemId() {
        return editCpItemId;
    }

    public void setEditCpItemId(String editCpItemId) {
        this.editCpItemId = editCpItemId;
    }
}

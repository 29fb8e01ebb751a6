/*
 * Holds one child's practice items as a plain Serializable value that pairs the child id with the
 * list of items.
 */
package com.prirator.android.mt.parent.bean.compensationpractice;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：某个孩子的提分练习列表
 */
public class PracticeListBean implements Serializable {

    /**
     * 孩子id
     */
    private String userId;
    /**
     * 练习列表
     */
    private List<PracticeItemBean> cps;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself, not a copy, and null until set.
     */
    public List<PracticeItemBean> getCps() {
        return cps;
    }

    public void setCps(List<PracticeItemBean> cps) {
        this.cps = cps;
    }
}

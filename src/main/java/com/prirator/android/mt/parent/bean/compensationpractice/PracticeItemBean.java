/*
 * Describes one month-list entry of score-raising practice: the paper id, an update time, the
 * number of questions, whether the child joined, and the subject name. It can be built empty and
 * filled through setters, or filled at once by the five-argument constructor. No value is
 * validated.
 */
package com.prirator.android.mt.parent.bean.compensationpractice;

import java.io.Serializable;

/**
 * 功能描述：提分练习月列表
 */
public class PracticeItemBean implements Serializable {

    /**
     * Leaves the strings null, cplTime and itemCount at 0, and join false until the setters run.
     */
    public PracticeItemBean() {
        super();
    }

    /**
     * @param cpId        试卷Id
     * @param cplTime     更新时间
     * @param itemCount   题目总数
     * @param join        是否参加练习
     * @param subjectName 科目名
     */
    public PracticeItemBean(String cpId, long cplTime, int itemCount, boolean join, String subjectName) {
        this.cpId = cpId;
        this.cplTime = cplTime;
        this.itemCount = itemCount;
        this.join = join;
        this.subjectName = subjectName;
    }

    private String cpId;
    private String subjectName;
    private long cplTime;
    private int itemCount;
    private boolean join;

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public long getCplTime() {
        return cplTime;
    }

    public void setCplTime(long cplTime) {
        this.cplTime = cplTime;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

}

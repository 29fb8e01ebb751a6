/*
 * Holds one course-selection detail as plain fields: its name and student, the selection window
 * and publish time, the cap on how many courses may be picked, whether it has expired, the parent
 * who last selected, the grouped rules and the selectable courses. Every member is a getter or
 * setter that reads or writes one field with no check or conversion, so reference fields stay
 * null, numbers 0 and the flag false until set. It is Serializable, so the elements in its lists
 * must also be serializable for the object to be written.
 */
package com.prirator.android.mt.parent.bean.selectcourse;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：选课详情
 */
public class SelectCourseDetailValue implements Serializable {

    /**
     * Null until set, like every reference field here.
     */
    private String courseChoiceName;
    private String studentName;
    /**
     * 选课开始、截止时间
     */
    private long startTime;
    /**
     * Kept apart from startTime; nothing here checks that endTime is not before startTime.
     */
    private long endTime;
    /**
     * 发布时间
     */
    private long sendTime;
    /**
     * 可选门数，0 表示不限
     */
    private int limitSize;
    /**
     * 是否已过期
     */
    private boolean overdue;
    /**
     * 最后选课的家长
     */
    private String lastSelectParent;
    /**
     * 选课规则，每组中的课只能选其一
     */
    private List<List<SelectCourseRule>> courseChoiceRuleList;
    /**
     * 可选的课
     */
    private List<SelectCourseDetail> courseDetailList;

    public String getCourseChoiceName() {
        return courseChoiceName;
    }

    public void setCourseChoiceName(String courseChoiceName) {
        this.courseChoiceName = courseChoiceName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getLimitSize() {
        return limitSize;
    }

    /**
     * Stored as given: by the field's note 0 means no limit, and negative values are not rejected.
     */
    public void setLimitSize(int limitSize) {
        this.limitSize = limitSize;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public String getLastSelectParent() {
        return lastSelectParent;
    }

    public void setLastSelectParent(String lastSelectParent) {
        this.lastSelectParent = lastSelectParent;
    }

    public List<List<SelectCourseRule>> getCourseChoiceRuleList() {
        return courseChoiceRuleList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show
     * through the getter.
     */
    public void setCourseChoiceRuleList(List<List<SelectCourseRule>> courseChoiceRuleList) {
        this.courseChoiceRuleList = courseChoiceRuleList;
    }

    public List<SelectCourseDetail> getCourseDetailList() {
        return courseDetailList;
    }

    public void setCourseDetailList(List<SelectCourseDetail> courseDetailList) {
        this.courseDetailList = courseDetailList;
    }
}

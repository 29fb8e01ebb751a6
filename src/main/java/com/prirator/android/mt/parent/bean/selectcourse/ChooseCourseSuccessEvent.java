/*
 * Carries a change in one course choice's state, keyed by the choice id and the student id, so
 * that a list can find the matching SelectCourse and set its state.
 */
package com.prirator.android.mt.parent.bean.selectcourse;

import java.io.Serializable;

/**
 * 功能描述：选课状态改变事件，列表据此更新对应选课的状态
 */
public class ChooseCourseSuccessEvent implements Serializable {

    private String courseChoiceId;
    private String studentId;
    /**
     * 新的状态，同 SelectCourse 的 courseChoiceType：1 未开始 2 选课中 3 已选 4 已结束
     */
    private int type;

    /**
     * This is the only constructor and it takes all three values; a list entry matches only when
     * both ids agree, since SelectCourse entries carry both ids.
     */
    public ChooseCourseSuccessEvent(String courseChoiceId, String studentId, int type) {
        this.courseChoiceId = courseChoiceId;
        this.studentId = studentId;
        this.type = type;
    }

    public String getCourseChoiceId() {
        return courseChoiceId;
    }

    public void setCourseChoiceId(String courseChoiceId) {
        this.courseChoiceId = courseChoiceId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Describes one course choice activity for one student as a list item: the ids and names of the
 * choice and of the student, a state code and a deadline.
 */
package com.prirator.android.mt.parent.bean.selectcourse;

import java.io.Serializable;

/**
 * 功能描述：一次选课活动(列表项)
 */
public class SelectCourse implements Serializable {

    private String courseChoiceId;
    private String courseChoiceName;
    /**
     * 状态 1 未开始 2 选课中 3 已选 4 已结束
     */
    private int courseChoiceType;
    /**
     * 截止时间
     */
    private long endTime;
    private String studentId;
    private String studentName;

    public String getCourseChoiceId() {
        return courseChoiceId;
    }

    public void setCourseChoiceId(String courseChoiceId) {
        this.courseChoiceId = courseChoiceId;
    }

    public String getCourseChoiceName() {
        return courseChoiceName;
    }

    public void setCourseChoiceName(String courseChoiceName) {
        this.courseChoiceName = courseChoiceName;
    }

    /**
     * The state is an int code from 1 to 4, the same codes that ChooseCourseSuccessEvent carries
     * as its type; 0 means it was never set.
     */
    public int getCourseChoiceType() {
        return courseChoiceType;
    }

    public void setCourseChoiceType(int courseChoiceType) {
        this.courseChoiceType = courseChoiceType;
    }

    /**
     * The deadline is a long, so it compares directly with other long times; it is 0 when unset,
     * and no unit is stated here.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}

/*
 * Holds one course in a rule group as an id and a name, each null until set; Serializable so it
 * can be written inside SelectCourseDetailValue's nested rule lists.
 */
package com.prirator.android.mt.parent.bean.selectcourse;

import java.io.Serializable;

/**
 * 功能描述：选课规则中的一门课(同一组规则中的课只能选其一)
 */
public class SelectCourseRule implements Serializable {

    private String courseId;
    private String courseName;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}

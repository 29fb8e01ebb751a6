/*
 * Carries a pushed notice of a new course choice: the child it is for, the course choice id and
 * the message text, all plain strings.
 */
package com.prirator.android.mt.parent.bean.selectcourse;

import java.io.Serializable;

/**
 * 功能描述：新选课推送
 */
public class CourseChoiceTransmission implements Serializable {

    /**
     * 孩子id
     */
    private String childId;
    /**
     * 选课id
     */
    private String courseChoiceId;
    /**
     * 推送内容
     */
    private String content;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    /**
     * Uses the same kind of id as SelectCourse.courseChoiceId, so the notice can be matched to a
     * list entry.
     */
    public String getCourseChoiceId() {
        return courseChoiceId;
    }

    public void setCourseChoiceId(String courseChoiceId) {
        this.courseChoiceId = courseChoiceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

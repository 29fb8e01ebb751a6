/*
 * Carries what is needed to open one course detail from a feed entry: the child, the teaching
 * snapshot id, subject, course and teacher names, and a start and end time. All fields are plain
 * mutable values with matching getters and setters.
 */
package com.prirator.android.mt.parent.bean.dynamic;

import java.io.Serializable;

/**
 * 功能描述：我的优课动态(type 15)的内容，用于打开课程详情
 */
public class DynamicMyCourseBean implements Serializable {
    /**
     * The child id and the snapshot id are separate strings, null until set, and nothing here
     * checks that they belong together.
     */
    private String childId;
    private String teachingSnapshotId;
    private String subjectName;
    private String courseName;
    private String teacherName;
    /**
     * The start and end times are longs with no unit fixed here. Both read 0 when never set, so a
     * 0 start cannot be told apart from a missing one.
     */
    private long startTime;
    private long endTime;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getTeachingSnapshotId() {
        return teachingSnapshotId;
    }

    public void setTeachingSnapshotId(String teachingSnapshotId) {
        this.teachingSnapshotId = teachingSnapshotId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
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
}

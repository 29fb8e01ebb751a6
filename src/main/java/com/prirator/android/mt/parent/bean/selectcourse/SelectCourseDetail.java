/*
 * Describes one course a student may pick in a course choice: its name, description, teacher, date
 * range, the enrolled count against a cap, a list of time and room entries, and whether it is
 * picked. The expand flag is view state only, and a new instance starts with it false. The nested
 * CourseTimeAddress holds one time slot with its repeat rule, its times and its room.
 */
package com.prirator.android.mt.parent.bean.selectcourse;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：选课中可选的一门课
 */
public class SelectCourseDetail implements Serializable {

    private String courseId;
    private String courseName;
    /**
     * 课程介绍
     */
    private String courseDesc;
    private String teacherName;
    /**
     * 上课开始、结束日期
     */
    private long startTime;
    /**
     * Times are longs with 0 meaning unset; nothing here checks that endTime comes after
     * startTime.
     */
    private long endTime;
    /**
     * 已选人数
     */
    private int choiceStudentNum;
    /**
     * 人数上限
     */
    private int userNum;
    /**
     * 上课时间地点
     */
    private List<CourseTimeAddress> courseTimeAddressList;
    /**
     * 是否已选
     */
    private boolean selected;
    /**
     * 是否展开详情，仅界面使用
     */
    private boolean expand;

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

    public String getCourseDesc() {
        return courseDesc;
    }

    public void setCourseDesc(String courseDesc) {
        this.courseDesc = courseDesc;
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

    /**
     * Together with userNum this gives the places left: a cap of 30 with 28 already chosen leaves
     * 30 - 28 = 2; neither field is checked against the other.
     */
    public int getChoiceStudentNum() {
        return choiceStudentNum;
    }

    public void setChoiceStudentNum(int choiceStudentNum) {
        this.choiceStudentNum = choiceStudentNum;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    /**
     * Returns the stored list, which is null until set; each entry is one CourseTimeAddress, so a
     * course held at several times has several entries.
     */
    public List<CourseTimeAddress> getCourseTimeAddressList() {
        return courseTimeAddressList;
    }

    public void setCourseTimeAddressList(List<CourseTimeAddress> courseTimeAddressList) {
        this.courseTimeAddressList = courseTimeAddressList;
    }

    /**
     * selected and expand are separate flags, so expanding a row does not mark it chosen, and
     * choosing a course does not expand it.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * 一次上课的时间和地点
     */
    public static class CourseTimeAddress implements Serializable {
        /**
         * 重复规则，如 "每周一"
         */
        private String replayValue;
        /**
         * Slot times are longs, like the course's own dates, while the repeat rule stays as text
         * in replayValue, so the actual dates of a slot are not computed here.
         */
        private long startTime;
        private long endTime;
        /**
         * 教室
         */
        private String roomName;

        public String getReplayValue() {
            return replayValue;
        }

        public void setReplayValue(String replayValue) {
            this.replayValue = replayValue;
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

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }
    }
}

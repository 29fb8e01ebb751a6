/*
 * Serializable record of one teaching session: names, a snapshot id, start and end times, and six
 * boolean flags, filled either by the full constructor or through setters. Its natural order ranks
 * records by end time alone, descending, so sorting a list of them puts the latest-ending session
 * first.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;

/**
 * <p>
 * Description : 教学信息bean
 * <p>
 *
 */
public class CourseInfo implements Serializable, Comparable<CourseInfo> {
    /**
     * Fixed serialization id, so serialized instances stay readable after compatible changes to
     * the class; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -6951929953852835691L;
    private String courseName;// 课程名称
    private long endTime;// 上课结束时间
    private long startTime;// 上课开始时间
    private String subjectName;// 科目名称
    private String teacherName;// 老师姓名
    private String teachingSnapshotId;// 教学快照ID
    private String unitName;// 课时名称
    private boolean jxhd; // 是否有教学互动
    private boolean wlzy; // 是否有往来作业
    private boolean plcy; // 是否有批量回评
    private boolean vote; // 是否有点赞
    private boolean feud; // 是否有分歧作业
    private boolean swty; // 是否有私问题

    /**
     * Leaves strings null, times zero and every flag false, for callers that fill fields through
     * setters.
     */
    public CourseInfo() {
    }

    /**
     * Argument order puts endTime before startTime, so swapping the two long arguments compiles
     * without complaint and inverts the session's times.
     */
    public CourseInfo(String courseName, long endTime, long startTime,
                      String subjectName, String teacherName,
                      String teachingSnapshotId, String unitName, boolean jxhd,
                      boolean wlzy, boolean plcy, boolean vote, boolean feud,boolean swty) {
        this.courseName = courseName;
        this.endTime = endTime;
        this.startTime = startTime;
        this.subjectName = subjectName;
        this.teacherName = teacherName;
        this.teachingSnapshotId = teachingSnapshotId;
        this.unitName = unitName;
        this.jxhd = jxhd;
        this.wlzy = wlzy;
        this.plcy = plcy;
        this.vote = vote;
        this.feud = feud;
        this.swty = swty;
    }

    public boolean isSwty() {
        return swty;
    }

    public void setSwty(boolean swty) {
        this.swty = swty;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isFeud() {
        return feud;
    }

    public void setFeud(boolean feud) {
        this.feud = feud;
    }

    public boolean isJxhd() {
        return jxhd;
    }

    public void setJxhd(boolean jxhd) {
        this.jxhd = jxhd;
    }

    public boolean isPlcy() {
        return plcy;
    }

    public void setPlcy(boolean plcy) {
        this.plcy = plcy;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeachingSnapshotId() {
        return teachingSnapshotId;
    }

    public void setTeachingSnapshotId(String teachingSnapshotId) {
        this.teachingSnapshotId = teachingSnapshotId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public boolean isVote() {
        return vote;
    }

    public void setVote(boolean vote) {
        this.vote = vote;
    }

    public boolean isWlzy() {
        return wlzy;
    }

    public void setWlzy(boolean wlzy) {
        this.wlzy = wlzy;
    }

    // Later end times sort first
    @Override
    public int compareTo(CourseInfo info) {
        // Returning 1 when the other record ends later places this one after it; for example
        // this.endTime 100 against info.endTime 200 gives 1, so a sort yields 200 then 100.
        if (info.getEndTime() > this.getEndTime()) {
            return 1;
        }
        // Equal end times compare as 0 whatever the other fields hold, so a stable sort such as
        // Collections.sort keeps such records in input order; a null argument throws
        // NullPointerException at the first getEndTime call.
        if (info.getEndTime() == this.getEndTime()) {
            return 0;
        }
        // Any other case returns -1.
        return -1;
    }
}

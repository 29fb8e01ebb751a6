/*
 * Serializable course record with its name, subject, teacher, unit, snapshot id, start and end
 * times, and a set of boolean feature flags. Its only behaviour is compareTo, which orders courses
 * by end time with the latest first. Every other member is a plain getter or setter.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

/**
 * 课程信息
 */
public class CourseInfo implements Serializable ,Comparable<CourseInfo> {

	private String courseName;
	private long endTime;
	/**
	 * The boolean flags here and below are independent per-course switches; only their getters and
	 * setters touch them, and none of them affects ordering.
	 */
	private boolean feud;
	private boolean jxhd;
	private boolean plcy;
	private long startTime;
	private String subjectName;
	private String teacherName;
	private String teachingSnapshotId;
	private String unitName;
	private boolean vote;
	private boolean wlzy;
	private boolean swty;
	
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
	
	@Override
	public int compareTo(CourseInfo another) {
		// Returns 1 when the other course ends later, so sorting puts later end times first: end
		// times 100 and 200 sort as 200, 100. Equal end times give 0, so a stable sort such as
		// Collections.sort keeps those courses in their input order.
		return another.getEndTime() > getEndTime()?1:(another.getEndTime() == getEndTime()?0:-1);
	}
    
}

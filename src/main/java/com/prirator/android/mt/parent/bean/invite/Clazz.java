/*
 * Describes one child in a class: student and class identity, school name and the state of the
 * face photo. face is a boolean flag, faceStatus is a string code and faceFfsId is a file id. Each
 * is set and read on its own, so nothing here keeps them consistent with one another.
 */
package com.prirator.android.mt.parent.bean.invite;

import java.io.Serializable;

/**
 * 功能描述：孩子及其所在班级
 */
public class Clazz implements Serializable {

    /**
     * 学生id
     */
    private String studentId;
    /**
     * 学生姓名
     */
    private String studentName;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 班级编码
     */
    private String clazzCode;
    /**
     * 学校名称
     */
    private String schoolName;
    /**
     * 是否开通人脸照片
     */
    private boolean face;
    /**
     * 人脸照片状态 "1" 待提交 "2" 待审核 "3" 通过审核 "4" 未通过审核 "5" 审核中
     */
    private String faceStatus;
    /**
     * 人脸照片文件id
     */
    private String faceFfsId;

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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClazzCode() {
        return clazzCode;
    }

    public void setClazzCode(String clazzCode) {
        this.clazzCode = clazzCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Returns false on a new instance, so the face feature reads as not enabled until set.
     */
    public boolean getFace() {
        return face;
    }

    public void setFace(boolean face) {
        this.face = face;
    }

    /**
     * The status is held as a string such as "3", not an int, so comparisons need string equality.
     * A null value matches none of the five codes.
     */
    public String getFaceStatus() {
        return faceStatus;
    }

    public void setFaceStatus(String faceStatus) {
        this.faceStatus = faceStatus;
    }

    public String getFaceFfsId() {
        return faceFfsId;
    }

    public void setFaceFfsId(String faceFfsId) {
        this.faceFfsId = faceFfsId;
    }
}

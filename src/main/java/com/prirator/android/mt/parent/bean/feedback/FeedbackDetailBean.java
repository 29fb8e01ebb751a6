/*
 * Collects one feedback submission: contact phone, description, terminal type code, an optional
 * occurrence time string and the ids of uploaded images. Fields are plain values with getters and
 * setters, and nothing here checks the phone or the time format.
 */
package com.prirator.android.mt.parent.bean.feedback;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：问题反馈内容(以 json 参数提交)
 */
public class FeedbackDetailBean implements Serializable {
    /**
     * 联系电话
     */
    private String phone;
    /**
     * 问题描述
     */
    private String problemDes;
    /**
     * 终端类型 1 家长端
     */
    private int terminalType;
    /**
     * 问题发生时间 yyyy-MM-dd HH:mm:ss，可以为空
     */
    private String uploadTime;
    /**
     * 图片文件id
     */
    private List<String> ffsIds;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProblemDes() {
        return problemDes;
    }

    public void setProblemDes(String problemDes) {
        this.problemDes = problemDes;
    }

    /**
     * Holds 0 until set, which is not the documented parent-app code 1, so it has to be set
     * explicitly to carry that value.
     */
    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public List<String> getFfsIds() {
        return ffsIds;
    }

    public void setFfsIds(List<String> ffsIds) {
        this.ffsIds = ffsIds;
    }
}

/*
 * Holds the file id of one question image from a subjective classroom exercise; CourseResDetail
 * keeps a list of these.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;

/**
 * Description : 课堂练习(主观题)中的一张题目图片
 */
public class CoursePracticeEntity implements Serializable {

    private String fileId;  // 图片文件id

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}

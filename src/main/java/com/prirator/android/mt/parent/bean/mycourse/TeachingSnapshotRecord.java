/*
 * Describes one resource recorded in a class, such as courseware, an exercise, a projection or a
 * web page. The field notes tie fields to kinds: resourceUrl to web pages, previewUrl,
 * documentSize and images to courseware, and isJoin, isQuestion and the two rates to exercises.
 * The nested Images class pairs an original and a thumbnail file id for one picture, and
 * CourseResDetail reuses it.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;

/**
 * Description : 课堂记录中的一项资源(课件、练习、投影、网页资源等)
 */
public class TeachingSnapshotRecord implements Serializable {

    private String teachingSnapshotRecordId;    // 资源记录id
    /**
     * An int code whose meanings are defined in CourseResourceType, not here; a record that was
     * never set reads as 0.
     */
    private int recordType;         // 资源种类，见 CourseResourceType
    private String contentType;     // 文件类型(后缀)，见 FileType
    private String resourceName;    // 资源名称
    private String resourceUrl;     // 网页资源地址
    /**
     * When this is empty the detail screen opens instead of a preview; the field starts as null,
     * so a check for empty has to treat null the same as a zero-length string.
     */
    private String previewUrl;      // 课件预览地址，为空时打开详情
    private int documentSize;       // 课件页数
    private Images images;          // 图片
    /**
     * A String flag, so it is matched with equals against "1"; null and every other text differ
     * from "1".
     */
    private String isJoin;          // 是否参与练习 "1" 参与
    private int isQuestion;         // 练习中是否有主观题
    /**
     * Both rates are Strings, so any arithmetic or comparison needs parsing first, and each is
     * null until set.
     */
    private String avgRate;         // 班级正确率
    private String selfRate;        // 孩子正确率
    /**
     * Start and end times are Strings, unlike the long times in the selectcourse beans, so they
     * cannot be compared numerically without parsing.
     */
    private String startTime;       // 开始时间
    private String endTime;         // 结束时间

    public String getTeachingSnapshotRecordId() {
        return teachingSnapshotRecordId;
    }

    public void setTeachingSnapshotRecordId(String teachingSnapshotRecordId) {
        this.teachingSnapshotRecordId = teachingSnapshotRecordId;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getDocumentSize() {
        return documentSize;
    }

    public void setDocumentSize(int documentSize) {
        this.documentSize = documentSize;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public int getIsQuestion() {
        return isQuestion;
    }

    public void setIsQuestion(int isQuestion) {
        this.isQuestion = isQuestion;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public void setAvgRate(String avgRate) {
        this.avgRate = avgRate;
    }

    public String getSelfRate() {
        return selfRate;
    }

    public void setSelfRate(String selfRate) {
        this.selfRate = selfRate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 同一张图片不同尺寸的文件id：type0 原图，type6 缩略图
     */
    public static class Images implements Serializable {
        private String type0;
        private String type6;

        public String getType0() {
            return type0;
        }

        public void setType0(String type0) {
            this.type0 = type0;
        }

        public String getType6() {
            return type6;
        }

        public void setType6(String type6) {
            this.type6 = type6;
        }
    }
}

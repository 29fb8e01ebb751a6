/*
 * Holds one received homework for a user and presents it as a list item through TaskItemBase. Most
 * fields are plain properties with getters and setters. publishTime is a primitive long and always
 * has a value, while the boxed fields can be null. The list methods derive their results from
 * these fields: the title comes from subjectName with a fixed fallback, and the status from
 * withdrawn, join and read. Content, snapshot and main id come from homeworkText, descImg and
 * homeworkId.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

import com.prirator.android.mt.parent.constant.Constants;

/**
 * Entity mapped to table "RECEIVED_HOMEWORK" (see ReceivedHomeworkDao): one received homework of
 * a user. Its TaskItemBase methods map the list cell onto homework fields.
 */
public class ReceivedHomework implements TaskItemBase {
    private Long id;
    private String userId;
    private String subjectName;
    private String recId;
    private String homeworkId;
    /**
     * Primitive, so it reads 0 rather than null when never set.
     */
    private long publishTime;
    private String senderName;
    private String homeworkText;
    private String descImg;
    /**
     * read, join and withdrawn together decide getCompleteStatus, which treats null like false;
     * getReadStatus passes this one through as is.
     */
    private Boolean read;
    private Boolean join;
    private Boolean hasWord;
    private Boolean hasPic;
    private Boolean hasMedia;
    private Boolean withdrawn;
    private Boolean hasAunnex;
    private String aunnexFileId;
    private String suffix;
    private Boolean existPic;
    private Boolean existAudio;
    private Integer flag;

    public ReceivedHomework() {
    }

    /**
     * Sets every field from its argument without checks, so null is kept for any boxed field.
     */
    public ReceivedHomework(Long id, String userId, String subjectName, String recId, String homeworkId, long publishTime, String senderName, String homeworkText, String descImg, Boolean read, Boolean join, Boolean hasWord, Boolean hasPic, Boolean hasMedia, Boolean withdrawn, Boolean hasAunnex, String aunnexFileId, String suffix, Boolean existPic, Boolean existAudio, Integer flag) {
        this.id = id;
        this.userId = userId;
        this.subjectName = subjectName;
        this.recId = recId;
        this.homeworkId = homeworkId;
        this.publishTime = publishTime;
        this.senderName = senderName;
        this.homeworkText = homeworkText;
        this.descImg = descImg;
        this.read = read;
        this.join = join;
        this.hasWord = hasWord;
        this.hasPic = hasPic;
        this.hasMedia = hasMedia;
        this.withdrawn = withdrawn;
        this.hasAunnex = hasAunnex;
        this.aunnexFileId = aunnexFileId;
        this.suffix = suffix;
        this.existPic = existPic;
        this.existAudio = existAudio;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * recId and homeworkId are separate ids: getRecId returns recId, while getMainId returns
     * homeworkId.
     */
    @Override
    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    @Override
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    @Override
    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getHomeworkText() {
        return homeworkText;
    }

    public void setHomeworkText(String homeworkText) {
        this.homeworkText = homeworkText;
    }

    public String getDescImg() {
        return descImg;
    }

    public void setDescImg(String descImg) {
        this.descImg = descImg;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getJoin() {
        return join;
    }

    public void setJoin(Boolean join) {
        this.join = join;
    }

    public Boolean getHasWord() {
        return hasWord;
    }

    public void setHasWord(Boolean hasWord) {
        this.hasWord = hasWord;
    }

    public Boolean getHasPic() {
        return hasPic;
    }

    public void setHasPic(Boolean hasPic) {
        this.hasPic = hasPic;
    }

    public Boolean getHasMedia() {
        return hasMedia;
    }

    public void setHasMedia(Boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    public Boolean getWithdrawn() {
        return withdrawn;
    }

    public void setWithdrawn(Boolean withdrawn) {
        this.withdrawn = withdrawn;
    }

    public Boolean getHasAunnex() {
        return hasAunnex;
    }

    public void setHasAunnex(Boolean hasAunnex) {
        this.hasAunnex = hasAunnex;
    }

    public String getAunnexFileId() {
        return aunnexFileId;
    }

    public void setAunnexFileId(String aunnexFileId) {
        this.aunnexFileId = aunnexFileId;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Boolean getExistPic() {
        return existPic;
    }

    public void setExistPic(Boolean existPic) {
        this.existPic = existPic;
    }

    public Boolean getExistAudio() {
        return existAudio;
    }

    public void setExistAudio(Boolean existAudio) {
        this.existAudio = existAudio;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Falls back to a fixed text when the subject is empty.
     */
    @Override
    public String getTitle() {
        // Both null and "" fall through to the fixed text. For example, subjectName "Math" returns
        // "Math", while "" or null returns the fallback; a single space has length 1 and is
        // returned as is.
        if (subjectName != null && subjectName.length() > 0) {
            return subjectName;
        }
        return "科目作业";
    }

    /**
     * Homework has no deadline in the list.
     */
    @Override
    public long getOverDueTime() {
        // Returns a constant 0 regardless of any field.
        return 0;
    }

    /**
     * Withdrawn first, then done, then read; null counts as false.
     */
    @Override
    public Constants.TaskItemStatus getCompleteStatus() {
        // Checks run in a fixed order and the first match wins. withdrawn=true with join=true
        // gives WITHDRAWN; join=true with read=false gives COMPLETED; join=null with read=true
        // gives UNFINISHED; all three null gives NORMAL.
        if (withdrawn != null && withdrawn) {
            return Constants.TaskItemStatus.WITHDRAWN;
        }
        if (join != null && join) {
            return Constants.TaskItemStatus.COMPLETED;
        }
        // So read=true without join=true yields UNFINISHED, while read false or null yields
        // NORMAL.
        if (read != null && read) {
            return Constants.TaskItemStatus.UNFINISHED;
        }
        return Constants.TaskItemStatus.NORMAL;
    }

    @Override
    public Boolean getReadStatus() {
        // Unlike getCompleteStatus, this returns the raw Boolean, so callers may get null.
        return read;
    }

    @Override
    public String getContent() {
        return homeworkText;
    }

    /**
     * The snapshot is descImg, returned unchanged and possibly null.
     */
    @Override
    public String getSnapshot() {
        return descImg;
    }

    @Override
    public String getMainId() {
        return homeworkId;
    }
}

/*
 * Holds one received homework record with its flags and maps it onto the TaskItemBase view used
 * for task lists. Most members are plain getters and setters; the interface methods derive a
 * title, and a status from the withdrawn, join and read flags, and expose homeworkText, descImg
 * and homeworkId as content, snapshot and main id.
 */
package com.prirator.android.mt.parent.db.gen;

import com.prirator.android.mt.parent.model.TaskItemBase;
import com.prirator.android.mt.parent.model.TaskItemStatus;

/**
 * 已接收作业实体类。
 */
public class ReceivedHomework implements TaskItemBase {

    /**
     * Boxed, unlike publishTime, so it can hold null; publishTime defaults to 0 when not set.
     */
    private Long id;
    private String userId;
    /**
     * 科目
     */
    private String subjectName;
    /**
     * 唯一标识
     */
    private String recId;
    /**
     * 作业ID
     */
    private String homeworkId;
    /**
     * 发布时间
     */
    private long publishTime;
    /**
     * 发送人
     */
    private String senderName;
    /**
     * 作业内容
     */
    private String homeworkText;
    /**
     * 快照名称
     */
    private String descImg;

    /**
     * 是否为已读
     */
    private Boolean read;
    /**
     * 是否完成
     */
    private Boolean join;
    /**
     * 是否包含文字
     */
    private Boolean hasWord;
    /**
     * 是否包含图片
     */
    private Boolean hasPic;
    /**
     * 是否包含媒体
     */
    private Boolean hasMedia;
    /**
     * 是否已撤回
     */
    private Boolean withdrawn;
    /**
     * 标记,用于扩展
     */
    private Integer flag;

    public ReceivedHomework() {
    }

    /**
     * Arguments follow field declaration order; any Boolean flag may be passed as null, which
     * getCompleteStatus treats as false.
     */
    public ReceivedHomework(Long id, String userId, String subjectName, String recId, String homeworkId, long publishTime, String senderName, String homeworkText, String descImg, Boolean read, Boolean join, Boolean hasWord, Boolean hasPic, Boolean hasMedia, Boolean withdrawn, Integer flag) {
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

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Returns 0 for every homework; the record stores no due time.
     */
    @Override
    public long getOverDueTime() {
        return 0;
    }

    /**
     * Falls back to the fixed label for a null or empty subject; a subject of only spaces is not
     * empty and is returned as is.
     */
    @Override
    public String getTitle() {
        if (this.subjectName != null && !subjectName.equals("")) {
            return this.subjectName;
        } else {
            return "科目作业";
        }
    }

    /**
     * Flags are checked in the order withdrawn, join, read, with null counting as false. Example:
     * withdrawn true and join true gives WITHDRAWN; withdrawn null and join true gives COMPLETED;
     * join false and read true gives UNFINISHED; all null gives NORMAL.
     */
    @Override
    public TaskItemStatus getCompleteStatus() {
        if (withdrawn != null && withdrawn) {
            return TaskItemStatus.WITHDRAWN;
        } else if (join != null && join) {
            return TaskItemStatus.COMPLETED;
        } else {
            // Read but not joined counts as unfinished, while unread and not joined stays NORMAL.
            if (read != null && read) {
                return TaskItemStatus.UNFINISHED;
            }
            return TaskItemStatus.NORMAL;
        }
    }

    /**
     * Returns the boxed flag unchanged, so callers may get null rather than false.
     */
    @Override
    public Boolean getReadStatus() {
        return this.read;
    }

    /**
     * Content is the homework text as stored, null if it was never set.
     */
    @Override
    public String getContent() {
        return this.homeworkText;
    }

    /**
     * The snapshot is the descImg string itself, not image data.
     */
    @Override
    public String getSnapshot() {
        return this.descImg;
    }

    /**
     * The main id is homeworkId, not recId, which getRecId returns separately.
     */
    @Override
    public String getMainId() {
        return homeworkId;
    }
}

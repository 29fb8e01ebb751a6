/*
 * Holds one received notice as plain fields and presents it through TaskItemBase, so code using
 * that interface can read its ids, title, sender, publish time, text, image and read flag. Besides
 * the getters and setters, getOverDueTime and getCompleteStatus derive a deadline and a display
 * status from noticeType, endTime and the overDue, join, read and withdrawn flags. Most flags are
 * boxed Booleans that may be null, and those two methods treat a null flag as false.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

import com.prirator.android.mt.parent.constant.Constants;

public class ReceivedNotice implements TaskItemBase{

    private Long id;
    private String userId;
    /**
     * recId and noticeId are separate identifiers: getRecId returns recId, while getMainId returns
     * noticeId.
     */
    private String recId;
    private String noticeId;
    /**
     * publishTime is a primitive, so it is 0 rather than null until it is set.
     */
    private long publishTime;
    /**
     * endTime is the deadline read by getOverDueTime and getCompleteStatus; null means there is
     * none.
     */
    private Long endTime;
    private Integer noticeType;
    private String title;
    private String senderName;
    private String noticeText;
    private String descImg;
    private String appUsers;
    private String role;
    /**
     * These Boolean flags are boxed and may be null; the derived methods below test each one
     * against null before using it, so null counts as false.
     */
    private Boolean read;
    private Boolean join;
    private Boolean overDue;
    private Boolean withdrawn;
    private Boolean existPic;
    private Boolean existAudio;
    private Boolean hasAunnex;
    private Integer flag;

    /**
     * Leaves every reference field null and publishTime at 0, so noticeType must be set before
     * getOverDueTime or getCompleteStatus reaches its type check.
     */
    public ReceivedNotice() {
    }

    public ReceivedNotice(Long id, String userId, String recId, String noticeId, long publishTime, Long endTime, Integer noticeType, String title, String senderName, String noticeText, String descImg, String appUsers, String role, Boolean read, Boolean join, Boolean overDue, Boolean withdrawn, Boolean existPic, Boolean existAudio, Boolean hasAunnex, Integer flag) {
        this.id = id;
        this.userId = userId;
        this.recId = recId;
        this.noticeId = noticeId;
        this.publishTime = publishTime;
        this.endTime = endTime;
        this.noticeType = noticeType;
        this.title = title;
        this.senderName = senderName;
        this.noticeText = noticeText;
        this.descImg = descImg;
        this.appUsers = appUsers;
        this.role = role;
        this.read = read;
        this.join = join;
        this.overDue = overDue;
        this.withdrawn = withdrawn;
        this.existPic = existPic;
        this.existAudio = existAudio;
        this.hasAunnex = hasAunnex;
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

    @Override
    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
    }

    public String getDescImg() {
        return descImg;
    }

    public void setDescImg(String descImg) {
        this.descImg = descImg;
    }

    public String getAppUsers() {
        return appUsers;
    }

    public void setAppUsers(String appUsers) {
        this.appUsers = appUsers;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public Boolean getOverDue() {
        return overDue;
    }

    public void setOverDue(Boolean overDue) {
        this.overDue = overDue;
    }

    public Boolean getWithdrawn() {
        return withdrawn;
    }

    public void setWithdrawn(Boolean withdrawn) {
        this.withdrawn = withdrawn;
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

    public Boolean getHasAunnex() {
        return hasAunnex;
    }

    public void setHasAunnex(Boolean hasAunnex) {
        this.hasAunnex = hasAunnex;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    @Override
    public long getOverDueTime() {
        // noticeType is unboxed, so it must be set. Only a questionnaire not yet overdue that has
        // an end time returns that deadline. Every other notice returns 0.
        if (this.noticeType.intValue() == Constants.NoticeType.QUESTIONNAIRE.value()
                && this.overDue != null && !this.overDue && this.endTime != null) {
            return this.endTime;
        }
        return 0;
    }

    @Override
    public Constants.TaskItemStatus getCompleteStatus() {
        // Withdrawn is checked first and overrides every other state. It also returns before
        // noticeType is unboxed, so a withdrawn notice with a null type still yields WITHDRAWN.
        if (this.withdrawn != null && this.withdrawn) {
            return Constants.TaskItemStatus.WITHDRAWN;
        }
        // Only questionnaires can be COMPLETED, EXPIRED or UNFINISHED. The checks run in order, so
        // a joined questionnaire is COMPLETED even when overDue is true, and EXPIRED needs both an
        // endTime and overDue true. For example, join false, overDue true and endTime set gives
        // EXPIRED; join false, overDue false and read true gives UNFINISHED.
        if (this.noticeType.intValue() == Constants.NoticeType.QUESTIONNAIRE.value()) {
            if (this.join != null && this.join)
                return Constants.TaskItemStatus.COMPLETED;
            if (this.endTime != null && this.overDue != null && this.overDue)
                return Constants.TaskItemStatus.EXPIRED;
            if (this.read != null && this.read)
                return Constants.TaskItemStatus.UNFINISHED;
            return Constants.TaskItemStatus.NORMAL;
        }

        // Any notice that is neither withdrawn nor a questionnaire is NORMAL, whatever its read or
        // join flags.
        return Constants.TaskItemStatus.NORMAL;
    }

    @Override
    public Boolean getReadStatus() {
        // Returns the raw flag, which may be null.
        return this.read;
    }

    @Override
    public String getContent() {
        return this.noticeText;
    }

    /**
     * Content and snapshot come straight from noticeText and descImg, without any conversion.
     */
    @Override
    public String getSnapshot() {
        return this.descImg;
    }

    @Override
    public String getMainId() {
        return this.noticeId;
    }
}

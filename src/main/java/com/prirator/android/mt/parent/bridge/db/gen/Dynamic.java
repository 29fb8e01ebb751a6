/*
 * Plain data holder for one dynamic record, with a field for each stored column and a getter and
 * setter for each field. It has no logic: values go in through the setters or the full constructor
 * and come back out unchanged. The DynamicDao registered for this class in DaoSession reads and
 * writes these objects.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

public class Dynamic {

    /**
     * This is a boxed Long, so it may be null, unlike the two long time fields below.
     */
    private Long id;
    private String userId;
    private String dynamicId;
    private String publishName;
    /**
     * This is a primitive long, so an unset value reads as 0 rather than null; the same holds for
     * updateTimeStamp.
     */
    private long publishTime;
    private long updateTimeStamp;
    /**
     * Like every other Integer and Boolean field here, this may be null when it was never set.
     * Code that unboxes it to an int or boolean must check for null first, or it throws
     * NullPointerException.
     */
    private Integer type;
    private String headId;
    private String title;
    private String content;
    /**
     * Held as a single String, with no splitting or parsing in this class.
     */
    private String picIds;
    private Boolean isDetail;
    private Integer shareWeixin;
    private Boolean read;
    /**
     * Four spare String fields and four spare Integer fields follow. They are carried through
     * unchanged like every other field, and nothing in this class gives them a meaning.
     */
    private String reservedStrField1;
    private String reservedStrField2;
    private String reservedStrField3;
    private String reservedStrField4;
    private Integer reservedIntField1;
    private Integer reservedIntField2;
    private Integer reservedIntField3;
    private Integer reservedIntField4;

    /**
     * Leaves every object field null and both long fields 0.
     */
    public Dynamic() {
    }

    /**
     * The arguments come in field declaration order. Many share a type, so swapping two String or
     * two Integer arguments still compiles and quietly stores values in the wrong fields.
     */
    public Dynamic(Long id, String userId, String dynamicId, String publishName, long publishTime, long updateTimeStamp, Integer type, String headId, String title, String content, String picIds, Boolean isDetail, Integer shareWeixin, Boolean read, String reservedStrField1, String reservedStrField2, String reservedStrField3, String reservedStrField4, Integer reservedIntField1, Integer reservedIntField2, Integer reservedIntField3, Integer reservedIntField4) {
        // Each argument is stored as passed, with no null check, so a null type, isDetail or read
        // stays null.
        this.id = id;
        this.userId = userId;
        this.dynamicId = dynamicId;
        this.publishName = publishName;
        this.publishTime = publishTime;
        this.updateTimeStamp = updateTimeStamp;
        this.type = type;
        this.headId = headId;
        this.title = title;
        this.content = content;
        this.picIds = picIds;
        this.isDetail = isDetail;
        this.shareWeixin = shareWeixin;
        this.read = read;
        this.reservedStrField1 = reservedStrField1;
        this.reservedStrField2 = reservedStrField2;
        this.reservedStrField3 = reservedStrField3;
        this.reservedStrField4 = reservedStrField4;
        this.reservedIntField1 = reservedIntField1;
        this.reservedIntField2 = reservedIntField2;
        this.reservedIntField3 = reservedIntField3;
        this.reservedIntField4 = reservedIntField4;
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

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    /**
     * Returns 0 when the value was never set, never null.
     */
    public long getPublishTime() {
        return publishTime;
    }

    /**
     * Any long is accepted, including 0 or a negative value; no range check is made.
     */
    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicIds() {
        return picIds;
    }

    public void setPicIds(String picIds) {
        this.picIds = picIds;
    }

    public Boolean getIsDetail() {
        return isDetail;
    }

    public void setIsDetail(Boolean isDetail) {
        this.isDetail = isDetail;
    }

    public Integer getShareWeixin() {
        return shareWeixin;
    }

    public void setShareWeixin(Integer shareWeixin) {
        this.shareWeixin = shareWeixin;
    }

    public Boolean getRead() {
        return read;
    }

    /**
     * Passing null clears the value rather than setting it to false.
     */
    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getReservedStrField1() {
        return reservedStrField1;
    }

    public void setReservedStrField1(String reservedStrField1) {
        this.reservedStrField1 = reservedStrField1;
    }

    public String getReservedStrField2() {
        return reservedStrField2;
    }

    public void setReservedStrField2(String reservedStrField2) {
        this.reservedStrField2 = reservedStrField2;
    }

    public String getReservedStrField3() {
        return reservedStrField3;
    }

    public void setReservedStrField3(String reservedStrField3) {
        this.reservedStrField3 = reservedStrField3;
    }

    public String getReservedStrField4() {
        return reservedStrField4;
    }

    public void setReservedStrField4(String reservedStrField4) {
        this.reservedStrField4 = reservedStrField4;
    }

    public Integer getReservedIntField1() {
        return reservedIntField1;
    }

    public void setReservedIntField1(Integer reservedIntField1) {
        this.reservedIntField1 = reservedIntField1;
    }

    public Integer getReservedIntField2() {
        return reservedIntField2;
    }

    public void setReservedIntField2(Integer reservedIntField2) {
        this.reservedIntField2 = reservedIntField2;
    }

    public Integer getReservedIntField3() {
        return reservedIntField3;
    }

    public void setReservedIntField3(Integer reservedIntField3) {
        this.reservedIntField3 = reservedIntField3;
    }

    public Integer getReservedIntField4() {
        return reservedIntField4;
    }

    public void setReservedIntField4(Integer reservedIntField4) {
        this.reservedIntField4 = reservedIntField4;
    }

}

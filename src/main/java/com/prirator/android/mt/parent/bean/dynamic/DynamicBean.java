/*
 * Models one feed item of teaching or learning news and converts it to and from the Dynamic
 * record. The Dynamic-based constructor copies each stored field in, and getTeacherDynamic copies
 * the same fields back out while also stamping the child's id as the user id. The picture id list
 * travels as a single value: GsonHelper.toJson turns it into what Dynamic stores, and
 * GsonHelper.toArray rebuilds the list on the way in. spreadState and contentLines exist only on
 * this bean and are never written to or read from Dynamic.
 */
package com.prirator.android.mt.parent.bean.dynamic;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.mt.parent.bridge.db.gen.Dynamic;

import java.io.Serializable;
import java.util.List;

public class DynamicBean implements Serializable {
    private String publishName;
    private long publishTime;
    private long updateTimeStamp;
    private int type;//教学动态 1 学习动态 2
    private String dynamicId;
    private String headId;//头像id
    private String title;
    private String content;
    private List<String> picIds;
    private boolean isDetail;
    /**
     * Stays at 1 in every constructor except the twelve-argument one, which is the only
     * constructor that sets it.
     */
    private int spreadState = 1;//0 展开   1 收缩
    /**
     * contentLines starts at 0 in every constructor and changes only through setContentLines.
     */
    private int contentLines = 0;
    /**
     * shareWeixin is an int flag, copied unchanged between this bean and Dynamic.
     */
    private int shareWeixin;

    public DynamicBean() {
    }

    /**
     * Copies one stored Dynamic row into a bean. A row built by getTeacherDynamic and read back
     * here gives the same field values, except that the user id is dropped. spreadState and
     * contentLines come back as 1 and 0, whatever they were before saving.
     */
    public DynamicBean(Dynamic dynamic) {
        this.publishName = dynamic.getPublishName();
        this.publishTime = dynamic.getPublishTime();
        this.updateTimeStamp = dynamic.getUpdateTimeStamp();
        this.type = dynamic.getType();
        this.dynamicId = dynamic.getDynamicId();
        this.headId = dynamic.getHeadId();
        this.title = dynamic.getTitle();
        this.content = dynamic.getContent();
        // The value from Dynamic.getPicIds goes through GsonHelper.toArray to rebuild the String
        // list. It must stay the counterpart of the toJson call in getTeacherDynamic, or saved
        // picture lists will not read back.
        this.picIds = GsonHelper.toArray(dynamic.getPicIds(), String.class);
        this.isDetail = dynamic.getIsDetail();
        this.shareWeixin = dynamic.getShareWeixin();
    }

    /**
     * @param publishName     功能描述：发布者姓名
     * @param publishTime     功能描述：发布时间
     * @param updateTimeStamp 功能描述：时间戳
     * @param type            功能描述：动态分类
     * @param dynamicId       功能描述：动态列表标签id
     * @param headId          功能描述：动态头像id
     * @param title           功能描述：动态标题
     * @param content         功能描述：动态内容
     * @param picIds          功能描述：图片id
     * @param isDetail        功能描述：内容详情是否为html型的
     * @param shareWeixin     功能描述：是否经过分享到微信的
     */
    public DynamicBean(String publishName, long publishTime, long updateTimeStamp, int type, String dynamicId,
                       String headId, String title, String content, List<String> picIds, boolean isDetail, int shareWeixin) {
        this.publishName = publishName;
        this.publishTime = publishTime;
        this.updateTimeStamp = updateTimeStamp;
        this.type = type;
        this.dynamicId = dynamicId;
        this.headId = headId;
        this.title = title;
        this.content = content;
        this.picIds = picIds;
        this.isDetail = isDetail;
        this.shareWeixin = shareWeixin;
    }

    /**
     * Works like the eleven-argument constructor but also sets spreadState, so a caller can
     * rebuild a bean that keeps its expand state instead of resetting it to 1.
     */
    public DynamicBean(String publishName, long publishTime, long updateTimeStamp, int type, String dynamicId, String headId, String title, String content, List<String> picIds, boolean isDetail, int shareWeixin, int spreadState) {
        this.publishName = publishName;
        this.publishTime = publishTime;
        this.updateTimeStamp = updateTimeStamp;
        this.type = type;
        this.dynamicId = dynamicId;
        this.headId = headId;
        this.title = title;
        this.content = content;
        this.picIds = picIds;
        this.isDetail = isDetail;
        this.shareWeixin = shareWeixin;
        this.spreadState = spreadState;
    }

    /**
     * Builds a new Dynamic from the bean and tags it with childId as its user id, so records built
     * for different children differ in user id. spreadState and contentLines are not copied.
     */
    public static Dynamic getTeacherDynamic(DynamicBean dynamicBean, String childId) {
        Dynamic dynamic = new Dynamic();
        dynamic.setUserId(childId);
        dynamic.setPublishName(dynamicBean.getPublishName());
        dynamic.setPublishTime(dynamicBean.getPublishTime());
        dynamic.setUpdateTimeStamp(dynamicBean.getUpdateTimeStamp());
        dynamic.setType(dynamicBean.getType());
        dynamic.setDynamicId(dynamicBean.getDynamicId());
        dynamic.setHeadId(dynamicBean.getHeadId());
        dynamic.setTitle(dynamicBean.getTitle());
        dynamic.setContent(dynamicBean.getContent());
        dynamic.setPicIds(GsonHelper.toJson(dynamicBean.getPicIds()));
        dynamic.setIsDetail(dynamicBean.isDetail());
        dynamic.setShareWeixin(dynamicBean.getShareWeixin());
        return dynamic;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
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

    public List<String> getPicIds() {
        return picIds;
    }

    public void setPicIds(List<String> picIds) {
        this.picIds = picIds;
    }

    public boolean isDetail() {
        return isDetail;
    }

    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    public int getSpreadState() {
        return spreadState;
    }

    public void setSpreadState(int spreadState) {
        this.spreadState = spreadState;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public int getShareWeixin() {
        return shareWeixin;
    }

    public void setShareWeixin(int shareWeixin) {
        this.shareWeixin = shareWeixin;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public int getContentLines() {
        return contentLines;
    }

    public void setContentLines(int contentLines) {
        this.contentLines = contentLines;
    }
}

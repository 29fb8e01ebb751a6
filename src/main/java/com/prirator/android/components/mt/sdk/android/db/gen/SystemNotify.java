/*
 * Holds one system notification the SDK received for a user: the command it carries, the contact
 * and related ids it concerns, its body, and whether it has been processed, with two time stamps.
 * The ISystemNotifyService methods take or look up objects of this type by these keys.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

/**
 * A system notification the SDK has received for a user, and whether it has been processed.
 * Entity mapped to table SYSTEM_NOTIFY.
 */
public class SystemNotify {

    /**
     * Row key. It stays null until the object is stored and given one.
     */
    private Long id;
    private String userId;
    /**
     * Together with userId, this is the key of the shortest isProcessed and processed overloads.
     * contactType, contactId and relatedId narrow the longer overloads.
     */
    private String cmd;
    private Long contactType;
    private String contactId;
    private String relatedId;
    private String body;
    /**
     * Boolean rather than boolean, so it can also be null, meaning not set, besides true or false.
     */
    private Boolean processed;
    /**
     * Both times are Long and can be null. Nothing in this class sets them.
     */
    private Long addTime;
    private Long updateTime;

    public SystemNotify() {
    }

    public SystemNotify(Long id) {
        this.id = id;
    }

    /**
     * Full constructor taking every field in declaration order, from id to updateTime.
     */
    public SystemNotify(Long id, String userId, String cmd, Long contactType, String contactId, String relatedId, String body, Boolean processed, Long addTime, Long updateTime) {
        this.id = id;
        this.userId = userId;
        this.cmd = cmd;
        this.contactType = contactType;
        this.contactId = contactId;
        this.relatedId = relatedId;
        this.body = body;
        this.processed = processed;
        this.addTime = addTime;
        this.updateTime = updateTime;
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

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public Long getContactType() {
        return contactType;
    }

    public void setContactType(Long contactType) {
        this.contactType = contactType;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Boolean getProcessed() {
        return processed;
    }

    public void setProcessed(Boolean processed) {
        this.processed = processed;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}

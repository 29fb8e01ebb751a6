package com.prirator.android.components.mt.sdk.android.service.pojo.conversation;

import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * One entry of the local conversation list: the contact, the last message and, for the system conversation,
 * the last notice (JSON, e.g. of an AddFriendNotify).
 */
public class ConversationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contactId;
    private String contactName;
    private Messages.RecentContactType type;
    /** the last message */
    private MessageData msg;
    /** the last system notice, JSON */
    private String notify;
    /** time of the last message or notice */
    private long timestamp;
    private ConversationSetting setting = new ConversationSetting();

    /**
     * The contact types other than PERSON are compared by name, as the protocol may carry them.
     */
    private boolean typeNamed(String name) {
        return type != null && name.equals(type.name());
    }

    public boolean isPerson() {
        return type == Messages.RecentContactType.PERSON;
    }

    public boolean isGroup() {
        return typeNamed("GROUP");
    }

    public boolean isDiscussion() {
        return typeNamed("DISCUSSION");
    }

    /**
     * The system conversation (friend requests and other notices) has no contact type; its contact is the user.
     */
    public boolean isSystem() {
        return type == null || typeNamed("SYSTEM");
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Messages.RecentContactType getType() {
        return type;
    }

    public void setType(Messages.RecentContactType type) {
        this.type = type;
    }

    public MessageData getMsg() {
        return msg;
    }

    /**
     * The new last message also moves the conversation's time to the message's.
     */
    public void setMsg(MessageData msg) {
        this.msg = msg;
        if (msg != null && msg.getTimestamp() > timestamp) {
            timestamp = msg.getTimestamp();
        }
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ConversationSetting getSetting() {
        return setting;
    }

    public void setSetting(ConversationSetting setting) {
        this.setting = setting;
    }
}

package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * A message of a conversation: who sent it to which contact, what kind it is, its text and time.
 * contactType is the Messages.RecentContactType number of the contact.
 */
public class MessageData extends AbstractMessageData {

    private static final long serialVersionUID = 1L;

    /** the id the sender gave the message before the server knew it */
    private String localMessageId;
    /** the server's id of the message */
    private String svrMsgId;
    private String fromUserId;
    private String fromUserName;
    private String contactId;
    private long contactType;
    private Messages.MessageType msgType;
    private String msg;
    private long timestamp;
    private boolean read;
    private MessageMeta msgMeta;

    @Override
    protected String content() {
        return msg;
    }

    public String getLocalMessageId() {
        return localMessageId;
    }

    public void setLocalMessageId(String localMessageId) {
        this.localMessageId = localMessageId;
    }

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public long getContactType() {
        return contactType;
    }

    public void setContactType(long contactType) {
        this.contactType = contactType;
    }

    public Messages.MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(Messages.MessageType msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public MessageMeta getMsgMeta() {
        return msgMeta;
    }

    public void setMsgMeta(MessageMeta msgMeta) {
        this.msgMeta = msgMeta;
    }

    /**
     * Adds a medium (a local file of the sender) to the message's custom meta, which must have been set.
     */
    public void addMultiMedia(Integer type, String file, Integer second, Integer extendType) {
        MessageMeta.MultiMediaDescriptor md = new MessageMeta.MultiMediaDescriptor();
        md.setType(type);
        md.setFile(file);
        md.setSecond(second);
        md.setExtendType(extendType);
        msgMeta.getCustomMeta().getMultiMedias().add(md);
    }
}

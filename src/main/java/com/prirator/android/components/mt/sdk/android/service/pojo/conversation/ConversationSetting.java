/*
 * Holds a per-conversation setting, keyed by contact type and contact id, as a serializable bean;
 * ConversationData creates an empty one by default, so type and id stay null until set.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.conversation;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * The user's setting of one conversation: whether it stays on top of the list.
 */
public class ConversationSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private Messages.RecentContactType type;
    private String contactId;
    /**
     * False by default, so a new setting does not pin its conversation to the top.
     */
    private boolean top;

    public Messages.RecentContactType getType() {
        return type;
    }

    public void setType(Messages.RecentContactType type) {
        this.type = type;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}

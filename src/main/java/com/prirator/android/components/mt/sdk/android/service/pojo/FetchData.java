/*
 * A serializable holder naming one conversation by contact id and Messages.RecentContactType, the
 * same pair SessionManager.conversationKey takes; both fields start null and nothing here checks
 * them.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * Which conversation's messages to fetch from the server.
 */
public class FetchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contactId;
    private Messages.RecentContactType type;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public Messages.RecentContactType getType() {
        return type;
    }

    public void setType(Messages.RecentContactType type) {
        this.type = type;
    }
}

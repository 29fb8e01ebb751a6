/*
 * Declares the contract for one entry in the conversation list. An entry is identified by a
 * RecentContactType plus a contact id and exposes display text, a timestamp and an unread counter.
 * It also carries a loose key-value attribute store, a cached message list and a fetched flag.
 * Each implementation must be Comparable, so lists of conversations can be sorted by whatever
 * order that implementation defines.
 */
package com.prirator.android.mt.parent.bean.IM.interfaces;

import android.text.Spannable;

import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

public interface IMConversation extends Comparable<IMConversation>
{
    public String getContactId();

    public Messages.RecentContactType getType();
    
    public long getTimestamp();
    
    public Spannable getDisplayMsg();
    
    public void inrcUnread();
    
    public boolean matches(Messages.RecentContactType type, String contactId);
    
    public String getDisplayName();    
    
    public void resetUnread();    

    public String getFormatDate();
    
    public boolean hasUnread();
    
    public String getUnreadCount();

    public ConversationData getData();
    
    public <T> Object getAttr(String key);
    
    public void addAttr(String key, Object value);
    
    public void clearAttr();
    
    public boolean fetched();
    
    public void setFetched(boolean fetched);
    
    public List getListMessage();
    
    public void setData(ConversationData data);     
    
    public void clearListMessage();

    public String getTitleName();
}

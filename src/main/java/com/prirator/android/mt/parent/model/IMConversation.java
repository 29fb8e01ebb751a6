/*
 * Contract for one entry in a conversation list. It wraps a ConversationData and exposes title,
 * display name, formatted date and display text, unread counting, a fetched flag, a message list
 * and a per-conversation attribute cache. It is comparable so lists of entries can be sorted.
 */
package com.prirator.android.mt.parent.model;

import android.text.Spannable;

import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

/**
 * 类描述 : 获取会话列表用户界面显示数据，Conversation代表实际数据会话数据接口，IMConversation代表IM的会话数据接口
 * 
 */
public interface IMConversation extends Comparable<IMConversation>{
	
	public ConversationData getData();
	
	public void setData(ConversationData data);
	
	/**
	 * Paired with fetched(); the interface only stores and reports the flag.
	 */
	public void setFetched(boolean fetched);

	public boolean fetched();

	public void clearListMessage();

	public void clearAttr();

	/**
	 * Takes the same contact type and contact id pair that IMModel uses to look up conversations.
	 */
	public boolean matches(Messages.RecentContactType type, String contactId);
	
	public String getTitleName();
	
	public String getFormatDate();

	/** 获取会话联系人名称  */
	public String getDisplayName();

	public Messages.RecentContactType getType();
	/**
	 * 获取缓存的属性
	 * @param key
	 * @return
	 */
	public abstract <T> Object getAttr(String key);
	/**
	 * 缓存属性
	 * @param key
	 * @param value
	 */
	public void addAttr(String key, Object value);

    public Spannable getDisplayMsg();

	public String getContactId();

	/**
	 * Returns the count as a String for display, while hasUnread gives the boolean test.
	 */
	public String getUnreadCount();

	public boolean hasUnread();

	public long getTimestamp();

	public void resetUnread();

	public void inrcUnread();

	public abstract List getListMessage();

}

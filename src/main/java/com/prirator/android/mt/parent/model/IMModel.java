/*
 * Declares the data layer for chat and account state. It covers friend groups, groups and
 * discussions with their change callbacks, conversations and their message lists, the current
 * conversation, upload task binding, and login, account, children, token, time-range and notice
 * values. Conversations are addressed either by object or by a contact type and contact id pair.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MTModel;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroupUser;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

/**
 * 类描述 : IM数据表示层接口，通常是对MTModel的代理
 * 
 */
public interface IMModel {
	
	MTModel getMTModel();
	
	/**
	 * Stores a friend group of any type under groupId; getFriendGroup reads it back by the same
	 * id.
	 */
	public void addFriendGroup(String groupId,Object group);
	
	/**
	 * The caller chooses T, so asking for the wrong type fails with ClassCastException where the
	 * result is assigned.
	 */
	public <T> T getFriendGroup(String groupId);
	
	/**
	 * Groups and discussions use the same MTGroups type but are set, read and reported through
	 * separate methods.
	 */
	public void setGroups(MTGroups groups);
	
	public void setDiscussions(MTGroups discussions);
	
	public MTGroup getGroup(String groupId);
	
	public MTGroup getDiscussion(String discussionId);

	/**
	 * Group and discussion changes, and changes to their users, each have their own callback.
	 */
	public void onGroupChanged(MTGroup group);

	public void onDiscussionChanged(MTGroup discussion);

	public void onDiscussionUserChanged(MTGroupUser user);

	public void onGroupUserChanged(MTGroupUser user);

	public void setToken(String token);

	public String getUserId();

	public FriendGroups getFriendGroups();

	public void addConversation(ConversationData conversation);

	public void addConversationList(final List<ConversationData> conversations);

	public List<IMConversation> getConversations();

	public void addNewChatMessage(IMConversation conversation,MessageData msgData);
	
	public void addNewSystemMessage(ConversationData msgData);

	/**
	 * Conversation lookups and message-list access below all key on the same type and contactId
	 * pair.
	 */
	public IMConversation getConversation(final Messages.RecentContactType type, final String contactId);

	/**
	 * The element type is chosen by the caller and is not checked, so getter and setter must agree
	 * on T for the same conversation.
	 */
	public <T> List<T> getConversationMessageList(final Messages.RecentContactType type, final String contactId);

	public <T> void setConversationMessageList(final Messages.RecentContactType type, final String contactId, List<T> data);

	public long getEarliestTimestamp(Messages.RecentContactType type, String contactId);

	/**
	 * Identifies the message by msgId within the conversation given by type and contactId.
	 */
	public void chatMessageStatusChanged(Messages.RecentContactType type, String contactId, final String msgId, AbstractMessageData.Status status);

	/**
	 * Overload of addNewChatMessage that takes the key pair instead of a conversation object.
	 */
	public void addNewChatMessage(Messages.RecentContactType type, String contactId, MessageData msgData);

	public IMConversation getCurrentConversation();

	/**
	 * Overloads select the current conversation either by contactId alone or by the conversation
	 * object.
	 */
	public void setCurrentConversation(String contactId);
	
	public void setCurrentConversation(IMConversation conv);
	
	public WorkInfo getCommitWorkInfo();
	
	public void setCommitWorkInfo(WorkInfo workInfo);

	/**
	 * Links a local message id to a task timestamp; unbindTask releases that link by the same
	 * timeId.
	 */
	public void bindMessageUploadTask(String localUUID, long timeId);

	public void unbindTask(long timeId);
	//获取登陆失败的返回错误码
	public int getLoginFailCode();
	
	public void setLoginFailCode(int loginFailCode);
	
	//当前用户账号
	public UserBase getAccount();
	
	public void setAccount(UserBase account);
	
	//获取用户的孩子列表
	public List<UserExt.Child> getChildrenList();
	
	public void setChildrenList(List<UserExt.Child> childrenList);
	
	public UserBase getUser(String userId);

	//设置用户的手机号
	public void setMobile(String mobile);
	
	public String getMobile();
	
	public boolean getPersonalDataIsGetSuccess();
	
	public void setPersonalDataIsGetSuccess(boolean result);
	
	public void setEduToken(String eduToken);
	
	public String getEduToken();
	
	public void setUserSettingData(UserSettingData userSettingData);
	
	public UserSettingData getUserSettingData();
	
	/**
	 * Start and end times form a pair of long values, each with its own getter and setter.
	 */
	public long getStartTime();
	
	public void setStartTime(long startTime);
	
	public long getEndTime();
	
	public void setEndTime(long endTime);

	//设置获取批量信息的logId
	public void setPullLogId(String logId);
	
	public String getPullLogId();
	
	/**
	 * Accepts an untyped value, and this interface has no matching getter.
	 */
	public void setWorkMessagesList(Object workMessages);
	
	/**
	 * 设置IM/SDK Model中是否已经登录
	 * @param isLoading
	 */
	public void setIsLoading(boolean isLoading);
	
	/**
	 * 获取IM/SDK Model中是否已经登录
	 * @return
	 */
	public boolean getIsLoading();

	public void setNoticeInfoLatestSubmitUserPhone(String userPhone);
	
	public String getNoticeInfoLatestSubmitUserPhone();
}

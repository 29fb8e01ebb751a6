/*
 * Declares the single store behind the IM screens. It holds the login token and user id, a
 * conversation list with one current and one system conversation, and discussion and group
 * directories with change callbacks. It also holds per-conversation message lists, links between
 * messages and upload tasks, friend groups, and assorted account and session values. Callers feed
 * it through the add, set and on...Changed methods and read it back through the getters.
 */
package com.prirator.android.mt.parent.bean.IM.interfaces;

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

import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.model.WorkInfo;

import java.util.List;

public interface IMModel
{
    public void setToken(String token);

    public String getUserId();
    
    public String getToken();
    
    public void clear();
    
    public MTModel getMTModel();
    
    public IMConversation getCurrentConversation();

    public void setCurrentConversation(IMConversation conversation);

    /**
     * Overload that selects the current conversation by contact id alone, without the
     * RecentContactType that getConversation uses to tell entries apart.
     */
    public void setCurrentConversation(String contactId);

    public IMConversation getSystemConversation();
    
    /**
     * The lookup key is the pair of type and contact id, the same pair IMConversation.matches
     * takes, so one id under two types names two entries.
     */
    public IMConversation getConversation(Messages.RecentContactType type, String contactId);

    public List<IMConversation> getConversations();

    /**
     * Two ways to add one conversation: this one takes raw ConversationData, the next takes an
     * already built IMConversation, and addConversationList takes a batch of the raw form.
     */
    public void addConversation(ConversationData conversationData);
    
    public void addConversation(IMConversation conversation);
    
    public void addConversationList(List<ConversationData> conversationDatas);
    
    public void setDiscussions(MTGroups discussions);

    public MTGroup getDiscussion(String discussionId);

    public void onDiscussionUserChanged(MTGroupUser discussionUser);

    public void onDiscussionChanged(MTGroup discussion);
    
    public void setGroups(MTGroups groups);

    public MTGroup getGroup(String groupId);

    public void onGroupUserChanged(MTGroupUser groupUser);

    public void onGroupChanged(MTGroup group);

    /**
     * Message lists are stored and read per conversation under the same type and contact id pair.
     * The element type T is picked by the caller at each call and is not checked by these
     * signatures.
     */
    public <T> void setConversationMessageList(Messages.RecentContactType type, String contactId, List<T> listMessage);

    public void addNewSystemMessage(ConversationData conversation);

    public <T> List<T> getConversationMessageList(Messages.RecentContactType type, String contactId);

    public void addNewChatMessage(IMConversation conversation, MessageData newMessage);    
    
    public void addNewChatMessage(Messages.RecentContactType type, String toId, MessageData newMessage);
    
    /**
     * A status change names the message by its msgCode within the conversation given by type and
     * toId.
     */
    public void chatMessageStatusChanged(Messages.RecentContactType type, String toId, String msgCode, AbstractMessageData.Status status);
    
    /**
     * Links a message id to a numeric upload task id. unbindTask takes only the task id, so a link
     * is released from the task side.
     */
    public void bindMessageUploadTask(String messageId, long taskId);
    
    public void unbindTask(long taskId);

    public long getEarliestTimestamp(Messages.RecentContactType type, String contactId);

    public FriendGroups getFriendGroups();

    public void addFriendGroup(String key, Object value);

    public <T> T getFriendGroup(String key);

    public UserBase getUser(String userId);

	// moved from the older copy (model/IMModel), which older screens call
	public WorkInfo getCommitWorkInfo();
	
	public void setCommitWorkInfo(WorkInfo workInfo);

	//获取登陆失败的返回错误码
	public int getLoginFailCode();
	
	public void setLoginFailCode(int loginFailCode);
	
	//当前用户账号
	public UserBase getAccount();
	
	public void setAccount(UserBase account);
	
	//获取用户的孩子列表
	public List<UserExt.Child> getChildrenList();
	
	public void setChildrenList(List<UserExt.Child> childrenList);

	//设置用户的手机号
	public void setMobile(String mobile);
	
	public String getMobile();
	
	public boolean getPersonalDataIsGetSuccess();
	
	public void setPersonalDataIsGetSuccess(boolean result);
	
	public void setEduToken(String eduToken);
	
	public String getEduToken();
	
	public long getStartTime();
	
	public void setStartTime(long startTime);
	
	public long getEndTime();
	
	public void setEndTime(long endTime);

	//设置获取批量信息的logId
	public void setPullLogId(String logId);
	
	public String getPullLogId();
	
	/**
	 * The work message list is taken as a plain Object, so its type is not checked here, and this
	 * interface declares no matching getter.
	 */
	public void setWorkMessagesList(Object workMessages);
	
	public void setUserSettingData(UserSettingData userSettingData);
	
	public UserSettingData getUserSettingData();
	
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

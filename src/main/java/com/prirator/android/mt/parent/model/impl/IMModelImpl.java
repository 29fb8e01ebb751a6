/*
 * Keeps the in-memory state of an IM client session: a sorted conversation list, message lists for
 * each conversation, the current conversation, account and user data, and assorted app flags.
 * Conversations are added or updated from ConversationData, re-sorted by their own ordering, and
 * announced by posting an Event on the default EventBus. Incoming chat messages raise unread
 * counts and replace the conversation's last message. They are also appended to the current
 * conversation's list, which is kept in timestamp order and trimmed to the configured in-memory
 * limit. User, friend, group and discussion data are read from the MTModel built in the
 * constructor.
 */
package com.prirator.android.mt.parent.model.impl;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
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
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.IMConversation;
import com.prirator.android.mt.parent.model.IMModel;
import com.prirator.android.mt.parent.model.UserExt;
import com.prirator.android.mt.parent.model.WorkInfo;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM 消息产生的数据模型
 */
public class IMModelImpl implements IMModel {

	/**
	 * Fixed at construction, since no setter is shown; the same id seeds the MTModel.
	 */
	private String userId;

	/**
	 * 缓存电话号码
	 */
	private String mobile = "";

	private String token;

	/**
	 * 会话列表
	 */
	private List<IMConversation> conversations = new ArrayList<IMConversation>();

	/**
	 * 每个会话的消息列表
	 */
	private Map<String, List<?>> messages = new ConcurrentHashMap<String, List<?>>();

	/**
	 * 当前会话
	 */
	private IMConversation current;

	/**
	 * 消息模型
	 */
	private MTModel model;

	/**
	 * 账号信息
	 */
	private UserBase account;

	private String noticeInfoLatestSubmitUserPhone;

	/**
	 * 用户配置
	 */
	private UserSettingData userSettingData;

	/** 孩子信息 **/
	private List<UserExt.Child> children;

	/** 日间状态 **/
	private static long startTime;
	/**
	 * These three are static, so every instance shares them and a value set through one instance
	 * is seen by all.
	 */
	private static long endTime;
	private static boolean isLoading;
	/** 个人资料 **/
	private boolean isPersonalData = false;
	private String delFilePath = "";
    /**
     * 添加好友时的分组ID
     **/
    private Map<String , Object> addFriendGroupId = new HashMap<String , Object>();

	/**
	 * 自己保存一份message的task
	 */
	private Map<Long, String> messageTaskMapping = new HashMap<Long, String>();
	// 家校蓝联临时token
	private String eduToken = "";

	/**
	 * 作业删除条目记录
	 */
	private String workDelAnswerId = "";
	/** 通知中新发布作业属性信息 **/
	private WorkInfo commitWorkInfo = null;

	private int loginFailCode;

	private String logId;

	/**
	 * 比较消息的时间排序规则
	 */
	private static final Comparator<MessageData> COMPARATOR = new Comparator<MessageData>() {

        // Orders messages by ascending timestamp, oldest first, so index 0 of a sorted list is its
        // earliest message; getEarliestTimestamp and the trimming in addNewChatMessage rely on
        // this.
        @Override
        public int compare(MessageData lhs, MessageData rhs) {
        	return IMModelImpl.compare(lhs.getTimestamp(), rhs.getTimestamp());
        }
	};

	/**
	 * 构造函数
	 *
	 * @param userId
	 * @param token
	 * @param JSONPlatformData
	 */
	public IMModelImpl(String userId, String token, String JSONPlatformData) {
		this.userId = userId;
		this.token = token;
		// The platform JSON is parsed only when non-empty; if it has no "eduToken" key, fastjson's
		// getString returns null and that null replaces the "" default.
		if (JSONPlatformData != null && JSONPlatformData.length() > 0) {
			eduToken = JSONObject.parseObject(JSONPlatformData).getString("eduToken");
		}

		// The only assignment of model in this class; the null checks on model further down guard
		// this reference.
		model = new MTModel(userId);

	}

	@Override
	public void setMobile(String mobile) {
		this.mobile = mobile;
	} // 设置手机号码

	@Override
	public String getMobile() {
		return mobile;
	}// 获取手机号码

	@Override
	public void setChildrenList(List<UserExt.Child> list) {
		this.children = list;
	}// 设置孩子列表

	@Override
	public List<UserExt.Child> getChildrenList() {
		return children;
	}// 获取孩子列表

    @Override
    public void setWorkMessagesList(Object object) {
    }
	@Override
	public void setStartTime(long startTime) {
		IMModelImpl.startTime = startTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public void setEndTime(long endTime) {
		IMModelImpl.endTime = endTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public void setIsLoading(boolean isLoading) {
		IMModelImpl.isLoading = isLoading;
	}

	@Override
	public boolean getIsLoading() {
		return isLoading;
	}

	@Override
	public void setPersonalDataIsGetSuccess(boolean isPersonalData) {
		this.isPersonalData = isPersonalData;
	}

	@Override
	public boolean getPersonalDataIsGetSuccess() {
		return this.isPersonalData;
	}
    @Override
    public void setCommitWorkInfo(WorkInfo newWorkInfo) {
        commitWorkInfo = newWorkInfo;
    }

    @Override
    public WorkInfo getCommitWorkInfo() {
        return commitWorkInfo;
    }

	@Override
	public List<IMConversation> getConversations() {
		return conversations;
	}

	@Override
	public IMConversation getConversation(Messages.RecentContactType type,
			String contactId) {
		IMConversation conversation = null;
		// Linear scan that returns the first conversation matching both type and contact id, or
		// null.
		for (IMConversation temp : getConversations()) {
			if (temp.matches(type, contactId)) {
				conversation = temp;
				break;
			}
		}
		return conversation;
	}

	@Override
	public void setCurrentConversation(IMConversation conversation) {
		this.current = conversation;
	}

	/**
	 * 通过userId设置当前会话，不存在时新建一个个人会话
	 *
	 * @param userId
	 */
	@Override
	public void setCurrentConversation(String userId) {
		IMConversation tmp = getConversation(
				Messages.RecentContactType.PERSON, userId);
		// A conversation created here becomes current but is not added to the conversation list,
		// so it fires no event and is not sorted. getUser never returns null, so reading the user
		// name is safe even for an unknown id.
		if (tmp == null) {
			UserBase userBase = getUser(userId);
			ConversationData data = new ConversationData();
			data.setContactId(userId);
			data.setContactName(userBase.getUserName());
			data.setType(Messages.RecentContactType.PERSON);
            tmp = new IMConversationImpl(data, this);
		}
		this.current = tmp;
	}

	@Override
	public IMConversation getCurrentConversation() {
		return this.current;
	}

	public IMConversation getSystemConversation() {
		IMConversation conversation = null;
		// Matches on the system flag alone, ignoring type and contact id, and returns the first
		// such conversation.
		for (IMConversation temp : getConversations()) {
			if (temp.getData().isSystem()) {
				conversation = temp;
				break;
			}
		}
		return conversation;
	}

	public void addConversation(IMConversation conversation) {
		addConversation(conversation, true, true);
	}

	@Override
	public void addConversation(ConversationData data) {
		IMConversation exist = null;
		// System data is matched by flag, so new system data updates the first system conversation
		// instead of adding another.
		if (data.isSystem()) {
			exist = getSystemConversation();
		} else {
			exist = getConversation(data.getType(), data.getContactId());
		}
		if (exist != null) {
			// Data is replaced in place and the list is re-sorted, because the new data can change
			// the conversation's position.
			exist.setData(data);
			fireEvent(Event.CONVERSATION_CHANGED);
			sort();
		} else {
			addConversation(new IMConversationImpl(data, this));
		}
	}

    @Override
    public void addConversationList(List<ConversationData> data) {
        // Batch form: items are added without their own event or sort, then the list is sorted
        // once and one event fires, even when the input list is empty.
        for (ConversationData c : data) {
            IMConversation exist = null;
            if (c.isSystem()) {
                exist = getSystemConversation();
            } else {
                exist = getConversation(c.getType(), c.getContactId());
            }
            if (exist != null) {
                exist.setData(c);
            } else {
                addConversation(new IMConversationImpl(c, this), false, false);
            }
        }
        sort();
        fireEvent(Event.CONVERSATION_CHANGED);
    }

	@Override
	public void addNewChatMessage(Messages.RecentContactType type, String contactId,
	                              MessageData msg) {
		// If no conversation matches, null is passed on; the message is still parsed and the
		// list-changed event still fires.
		addNewChatMessage(getConversation(type, contactId), msg);
	}

	@Override
	public void addNewChatMessage(IMConversation conversation, MessageData msg) {
		try {
			// A message is parsed only when it has no parts yet, so a message that is already
			// parsed is not parsed again.
			if (msg.getParts().isEmpty()) {
				msg.parse();
			}

			if (conversation != null) {

				if (!msg.isRead()) {
					conversation.inrcUnread();
				}

				conversation.getData().setMsg(msg);
				fireEvent(Event.CONVERSATION_CHANGED);

				// Only non-system current conversations with the same type and contact get the
				// message appended to the current conversation's in-memory list.
				if (current != null && !current.getData().isSystem()) {
					if (current.matches(conversation.getType(), conversation.getContactId())) {
						List<MessageData> value = getConversationMessageList(current
								.getType(), current.getContactId());
						value.add(msg);
						Collections.sort(value, COMPARATOR);
						// Trims the oldest entries after sorting. For example, with a limit of 100
						// and 101 messages after the add, removeCount is 1 and index 0 is removed;
						// a zero or negative count skips the loop.
						int removeCount = value.size()
								- APPConfiguration.limitMessageCountInMemory();
						for (int i = 0; i < removeCount; i++) {
							value.remove(0);
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any failure is logged and swallowed; the finally block still posts
			// CONVERSATION_MESSAGE_LIST_CHANGED, even when the conversation was null.
			Log.e("error", "error", e);
		} finally {
			fireEvent(Event.CONVERSATION_MESSAGE_LIST_CHANGED);
		}
	}

	/**
	 * 去掉task，不再处理返回结果
	 */
	@Override
	public void unbindTask(long taskId) {
		// Drops the task-to-local-message mapping added by bindMessageUploadTask, keyed by the
		// task id.
		messageTaskMapping.remove(taskId);
	}

	/**
	 * 绑定了返回的task和message
	 * @param localMessageId
	 * @param taskId
	 */
	@Override
	public void bindMessageUploadTask(String localMessageId, long taskId) {
		messageTaskMapping.put(taskId, localMessageId);
	}


	@Override
	public void chatMessageStatusChanged(Messages.RecentContactType type,
	                                     String contactId, String localMessageId, AbstractMessageData.Status status) {
		// The lookup creates an empty list when none exists. The loop scans from the newest end,
		// updates only the first message with the same local id, posts one event and stops; if
		// nothing matches, nothing is posted.
		List<MessageData> messages = getConversationMessageList(type, contactId);
		if (messages != null) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				MessageData data = messages.get(i);
				if (localMessageId.equals(data.getLocalMessageId())) {
					data.setSendStatus(status);
					EventBus.getDefault().post(Event.CONVERSATION_MESSAGE_LIST_CHANGED);
					return;
				}
			}
		}
	}

	@Override
	public void addNewSystemMessage(ConversationData data) {
		// System entries are stored as ConversationData under the same type-plus-contact key that
		// chat messages use.
		List<ConversationData> sys =  getConversationMessageList(data
				.getType(), data.getContactId());

		sys.add(data);
		setConversationMessageList(data.getType(), data.getContactId(), sys);
	}

	@Override
	public MTModel getMTModel() {
		return model;
	}

	@Override
	public UserBase getUser(String userId) {

		// A null id is looked up as "". An unknown user gets a fresh empty UserBase carrying the id.
		UserBase user = model == null ? new UserBase()
				: model.getUserBase(userId == null ? "" : userId);
		if(user == null){
			user = new UserBase();
		}
		// When the user's info is incomplete, the SDK service is asked to fetch it asynchronously
		// as a JSON array of one id. A RemoteException is ignored, and the caller still gets the
		// partial user now.
		if (!user.isInfoComplete()) {
			List<String> userIds = new ArrayList<String>();
			userIds.add(userId);
			try {
				MTApplication.getSdkService().asyncGetUserInfo(
						JSONObject.toJSONString(userIds));
			} catch (RemoteException e) {

			}
		}
		// The requested id is written onto every returned user, including cached ones, so a null
		// id stays null here even though the lookup used "".
		user.setUserId(userId);
		return user;
	}

	@Override
	public void setAccount(UserBase account) {
		this.account = account;
	}

	@Override
	public UserBase getAccount() {
		return account;
	}

	@Override
	public String getNoticeInfoLatestSubmitUserPhone() {
		return noticeInfoLatestSubmitUserPhone;
	}

	@Override
	public void setNoticeInfoLatestSubmitUserPhone(
			String noticeInfoLatestSubmitUserPhone) {
		this.noticeInfoLatestSubmitUserPhone = noticeInfoLatestSubmitUserPhone;
	}

	@Override
	public void setUserSettingData(UserSettingData settings) {
		userSettingData = settings;
	}

	@Override
	public UserSettingData getUserSettingData() {
		return userSettingData;
	}

	@Override
	public FriendGroups getFriendGroups() {
		// With no model, a new empty FriendGroups is returned instead of null.
		return model == null ? new FriendGroups() : model.getFriendGroups();
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public long getEarliestTimestamp(Messages.RecentContactType contactType, String contactId) {
		List<MessageData> messages = getConversationMessageList(contactType, contactId);
		// An empty or missing list yields 0.
		if(messages == null || messages.size() == 0){
			return 0;
		}

		// Returns one less than the oldest held timestamp: if the first message is at 1000, the
		// result is 999.
		return messages.get(0).getTimestamp() - 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> getConversationMessageList(Messages.RecentContactType contactType, String contactId) {
		// The key is the type's string form followed by the contact id, so a null type gives a
		// "null" prefix. On a miss, an empty list is stored and returned, so callers can add to it
		// directly, as addNewChatMessage does.
		String key = contactType + contactId;
		List<T> data = (List<T>) messages.get(key);
		if (data == null) {
			data = new ArrayList<T>();
			messages.put(key, data);
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setConversationMessageList(Messages.RecentContactType contactType, String contactId, List<T> data) {
	        // Merge step: elements of the incoming list that equal an old one (by equals) are
	        // removed, then every old element is appended. For duplicates the list therefore ends
	        // up holding the old instances. The caller's list is changed in place.
	        List<T> old = (List<T>) messages.get(contactType + contactId);

	        if (old != null) {
	            //去重，以新的为准
	            data.removeAll(old);
	            data.addAll(old);
	        }

	        //null 表示绑定到 全部的notice 和work上的数据模型
	        if(contactType != null) {
	            Collections.sort(data, COMPARATOR);
	        }

		// The merged list replaces the stored one under the same key, and the event is posted
		// after every call.
		messages.put(contactType + contactId, data);
		EventBus.getDefault().post(Event.CONVERSATION_MESSAGE_LIST_CHANGED);
	}

	@Override
	public void setGroups(MTGroups groups) {
		// Each incoming group is merged into the model's group store; the event is posted only
		// when that store exists.
		if (model != null && model.getGroups() != null) {
			for (MTGroup group : groups.getGroups().values()) {
				model.getGroups().addOrUpdateGroup(group);
			}
			EventBus.getDefault().post(Event.GROUPS_CHANGED);
		}
	}

	@Override
	public void onGroupChanged(MTGroup group) {
		if (model != null && model.getGroups() != null) {
			model.getGroups().addOrUpdateGroup(group);
			EventBus.getDefault().post(Event.GROUPS_CHANGED);
		}
	}

	@Override
	public void onGroupUserChanged(MTGroupUser groupUser) {
		if (model != null && model.getGroups() != null) {
			// A member change is applied only if its group is already known; changes for unknown
			// groups are dropped without an event.
			MTGroup group = model.getGroups()
					.getGroup(groupUser.getGroupId());
			if(group != null) {
				group.addOrUpdateGroupUser(groupUser);
				EventBus.getDefault().post(Event.GROUP_USER_CHANGED);
			}
		}
	}

	@Override
	public MTGroup getGroup(String groupId) {
		return model != null && model.getGroups() != null ? model.getGroups()
				.getGroup(groupId) : null;
	}

	@Override
	public void setDiscussions(MTGroups groups) {
		// Same merge as setGroups, but into the discussion store; it still posts GROUPS_CHANGED.
		if (model != null && model.getDiscussions() != null) {
			for (MTGroup group : groups.getGroups().values()) {
				model.getDiscussions().addOrUpdateGroup(group);
			}
			EventBus.getDefault().post(Event.GROUPS_CHANGED);
		}
	}

	@Override
	public void onDiscussionChanged(MTGroup group) {
		if (model != null && model.getDiscussions() != null) {
			model.getDiscussions().addOrUpdateGroup(group);
			EventBus.getDefault().post(Event.GROUPS_CHANGED);
		}
	}

	@Override
	public void onDiscussionUserChanged(MTGroupUser groupUser) {
		if (model != null && model.getDiscussions() != null) {
			MTGroup group = model.getDiscussions().getGroup(groupUser.getGroupId());
			if(group != null){
			group.addOrUpdateGroupUser(groupUser);
			EventBus.getDefault().post(Event.GROUP_USER_CHANGED);
			}
		}
	}

	@Override
	public MTGroup getDiscussion(String discussionId) {
		return model != null && model.getDiscussions() != null ? model
				.getDiscussions().getGroup(discussionId) : null;
	}

	@Override
	public void setEduToken(String eduToken) {
		this.eduToken = eduToken;
	}

	@Override
	public String getEduToken() {
		return eduToken;
	}

	// ////////////////////////////////一些内部方法////////////////////////////////////////

	private void addConversation(IMConversation conversation,
			boolean fireEvent, boolean sort) {
		// No duplicate check is made here, so public callers look up an existing conversation
		// first and update it instead.
		conversations.add(conversation);
		if (sort) {
			sort();
		}
		if (fireEvent) {
			fireEvent(Event.CONVERSATION_CHANGED);
		}
	}

	/**
	 * 会话列表排序
	 */
	private void sort() {
		// Uses the conversations' own compareTo, so IMConversation instances must be mutually
		// comparable.
		Collections.sort(conversations);
	}

	private void fireEvent(Event event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * 比较两个long值，用于排序
	 *
	 * @param lhs
	 * @param rhs
	 *
	 * @return
	 */
	public static int compare(long lhs, long rhs) {
		// Compares explicitly instead of subtracting. For example, compare(5, 9) gives -1,
		// compare(9, 9) gives 0 and compare(9, 5) gives 1, for any two long values.
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

	@Override
	public void addFriendGroup(String userId , Object addFriendGroupId) {
	    // One entry per user id; a later call for the same user replaces the earlier group id.
	    this.addFriendGroupId.put(userId , addFriendGroupId);
	}

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getFriendGroup(String userId) {
        // Unchecked cast: a caller asking for the wrong type gets a ClassCastException when it
        // uses the result, and an unknown user gives null.
        return (T) this.addFriendGroupId.get(userId);
    }

	/**
	 * 该变量记录了，token失效，自动登录后，仍旧无效时的返回码。
	 */
	@Override
	public int getLoginFailCode() {
		return loginFailCode;
	}

	@Override
	public void setLoginFailCode(int loginFailCode) {
		this.loginFailCode = loginFailCode;
	}

    @Override
    public void setPullLogId(String logId) {
        this.logId = logId;
    }

    @Override
    public String getPullLogId() {
        return this.logId;
    }
}

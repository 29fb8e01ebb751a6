/*
 * Keeps the signed-in user's messaging state in memory: conversations sorted by their natural
 * order, message lists keyed by contact type and id, upload task bindings, and groups and
 * discussions held in an MTModel built from the user id. Incoming conversation data either updates
 * a matching conversation (the same type and contact id, or the first system conversation) or is
 * wrapped in a new IMConversationImpl. A new chat message raises its conversation's unread count,
 * becomes its latest message, and joins the open conversation's list in timestamp order. The class
 * also carries session values; the account and the edu token are kept in UserSession.
 */
package com.prirator.android.mt.parent.bean.IM;

import android.util.Log;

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
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.model.WorkInfo;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IMModelImpl implements IMModel {

	private static final String FIELD_TOKEN_EDU = "eduToken";

	private String userId;


	/**
	 * 当前会话
	 */
	private IMConversation current;


    /**
     * Re-sorted with Collections.sort, so IMConversation must be Comparable. clear() empties this
     * list and then nulls it, so methods that walk it are only valid before clear().
     */
    private List<IMConversation> conversations = new ArrayList<>();

    /**
     * 消息列表
     */
    private Map<String, List<?>> messages = new ConcurrentHashMap<>();

	private String token;
	private MTModel model;

    /**
     * 添加好友
     */
    private Map<String ,Object> addFriendGroupId = new HashMap<>();

    /**
     * Sorts oldest first, which getEarliestTimestamp relies on when it reads index 0.
     */
    private static final Comparator<MessageData> COMPARATOR = new Comparator<MessageData>() {
        @Override
        public int compare(MessageData lhs, MessageData rhs) {
            long l = lhs.getTimestamp();
            long r = rhs.getTimestamp();
            return IMModelImpl.compare(l, r);
        }
    };

    /**
     * Maps an upload task id to the local message id; a second bind with the same task id replaces
     * the first.
     */
    private Map<Long, String> messageTaskMapping = new HashMap<>();

    public IMModelImpl(String userId, String token, String xAccessToken) {
        this.userId = userId;
        this.token = token;
        this.model = new MTModel(userId);
    }

	@Override
	public List<IMConversation> getConversations() {
		// The live list is returned, so a caller's change alters this model's state.
		return conversations;
	}

    @Override
    public IMConversation getConversation(Messages.RecentContactType type,String userId) {
        // Linear scan that returns the first conversation whose matches accepts the type and id,
        // or null.
        for (IMConversation conversation : getConversations()) {
            if (conversation.matches(type, userId)) {
                return conversation;
            }
        }
        return null;
    }

    @Override
    public void setCurrentConversation(IMConversation conversation) {
        current = conversation;
    }

    @Override
    public void setCurrentConversation(String userId) {
        // 消息列表中找会话
        IMConversation conversation = getConversation(Messages.RecentContactType.PERSON, userId);
        // With no existing PERSON conversation, a new one is built from getUser's name but is not
        // added to the list, so it never shows in getConversations.
        if (conversation == null) {
            // 当前会话设置
            UserBase user = getUser(userId);
            ConversationData data = new ConversationData();
            data.setContactId(userId);
            data.setContactName(user.getUserName());
            data.setType(Messages.RecentContactType.PERSON);
            conversation = new IMConversationImpl(data, this);
        }
        current = conversation;
    }

    @Override
    public IMConversation getCurrentConversation() {
        return current;
    }

    /**
     * 获取系统会话
     *
     * @return 系统会话
     */
    @Override
    public IMConversation getSystemConversation() {
        // The first conversation flagged as system wins, and null means none.
        for (IMConversation conversation : getConversations()) {
            if (conversation.getData().isSystem()) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * 添加会话
     *
     * @param conversation 会话
     */
    @Override
    public void addConversation(IMConversation conversation) {
        addConversation(conversation, true, true);
    }

    /**
     * 添加会话
     *
     * @param data 会话
     */
    @Override
    public void addConversation(ConversationData data) {
        IMConversation conversation;
        if (data.isSystem()) {
            // A match gets the new data and the whole list is re-sorted, since the change can move
            // it. Otherwise the data is wrapped, added and sorted.
            conversation = getSystemConversation();
        } else {
            conversation = getConversation(data.getType(),data.getContactId());
        }

        if (conversation != null) {
            conversation.setData(data);
            sort();
        } else {
            conversation = new IMConversationImpl(data, this);
            addConversation(conversation);
        }

    }

    @Override
    public void addConversationList(List<ConversationData> conversationDatas) {
        IMConversation conversation;
        for (ConversationData data : conversationDatas) {
            if (data.isSystem()) {
                conversation = getSystemConversation();
            } else {
                conversation = getConversation(data.getType(),data.getContactId());
            }
            if (conversation != null) {
                conversation.setData(data);
            }else{
                conversation = new IMConversationImpl(data, this);
                // New conversations are added without sorting, and one sort after the loop covers
                // the whole batch.
                addConversation(conversation, false, false);
            }
        }
        sort();
    }
    /**
     * 新增聊天消息
     */
    @Override
    public void addNewChatMessage(Messages.RecentContactType type, String id, MessageData data) {
        // If no conversation matches, null is passed on, and the message is only parsed and
        // otherwise ignored.
        IMConversation conversation = getConversation(type, id);
        this.addNewChatMessage(conversation, data);
    }

    /**
     * 新增聊天消息
     *
     */
    @Override
    public void addNewChatMessage(IMConversation conversation,MessageData data) {
        try {
            // A message is parsed only if its parts are still empty, so repeated calls don't parse
            // it twice.
            if (data.getParts().isEmpty()) {
                data.parse();
            }
            if (conversation != null) {
                // The unread count only rises for messages not yet read.
                if (!data.isRead()) {
                    conversation.inrcUnread();
                }
                conversation.getData().setMsg(data);
                // 消息属于当前会话时更新其消息列表
                if (current != null && !current.getData().isSystem() && current.getType() == conversation.getType()
                        && conversation.getContactId() != null && conversation.getContactId().equals(current.getContactId())) {
                    // Only the open, non-system conversation with the same type and contact id
                    // keeps a live list; the whole list is re-sorted by timestamp after each
                    // append. Any Throwable in this method is logged, not thrown.
                    List messages = getConversationMessageList(current.getType(), current.getContactId());
                    messages.add(data);
                    Collections.sort(messages, COMPARATOR);
                }
            }
        } catch (Throwable e) {
            Log.e("error", "error", e);
        }

    }


    /**
     * 移除图片消息后解绑定关系
     *
     * @param taskId 上传图片id
     */
    @Override
    public void unbindTask(long taskId) {
        messageTaskMapping.remove(taskId);
    }

    /**
     * 绑定图片消息
     *
     * @param localId 消息id
     * @param taskId  上传图片id
     */
    @Override
    public void bindMessageUploadTask(String localId, long taskId) {
        messageTaskMapping.put(taskId, localId);
    }

    /**
     * 聊天消息状态改变
     *
     * @param type Messages.RecentContactType
     * @param id    Messages.RecentContactType id
     * @param localId     消息id
     * @param status  消息状态
     */
    @Override
    public void chatMessageStatusChanged(Messages.RecentContactType type, String id, String localId, AbstractMessageData.Status status) {
        List<MessageData> messages = getConversationMessageList(type, id);
        if (messages != null) {
            // The list is sorted oldest first, so scanning from the end finds recent messages
            // first; only the first match is updated, and localId must be non-null.
            for (int i = messages.size() - 1; i >= 0; i--) {
                MessageData message = messages.get(i);
                if (localId.equals(message.getLocalMessageId())) {
                    message.setSendStatus(status);
                    break;
                }
            }
        }
    }


    /**
     * 新增系统消息
     */
    @Override
    public void addNewSystemMessage(ConversationData data) {
        List messages = getConversationMessageList(data.getType(), data.getContactId());
        messages.add(data);
        // The same list object goes back in, so the merge step is skipped and the list is
        // re-stored under the same key.
        setConversationMessageList(data.getType(), data.getContactId(),messages);
    }

    @Override
    public MTModel getMTModel() {
        return model;
    }

    @Override
    public UserBase getUser(String userId) {
        UserBase friendBase = null;
        // A missing model or a failed lookup yields an empty UserBase, and a null id is looked up
        // as "". The returned user always carries the id that was passed, null included.
        if (model == null) {
            friendBase = new UserBase();
        } else {
            friendBase = model.getUserBase(userId == null ? "" : userId);
        }
        if (friendBase == null) {
            friendBase = new UserBase();
        }
        if (!friendBase.isInfoComplete()) {
            List<String> ids = new ArrayList<>();
            ids.add(userId);
        }
        friendBase.setUserId(userId);
        return friendBase;
    }

    @Override
    public FriendGroups getFriendGroups() {
        if (model == null) {
            return new FriendGroups();
        } else {
            return model.getFriendGroups();
        }
    }

    @Override
    public void clear() {
        // Only the conversation list and the user id are cleared; messages, current, tokens and
        // groups stay.
        if (GeneralUtils.isNotNullOrZeroSize(conversations)) {
            conversations.clear();
        }
        conversations = null;
        userId = null;
    }

	@Override
	public String getUserId() {
		return userId;
	}


	@Override
	public String getToken() {
		return token;
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

    @Override
    public long getEarliestTimestamp(Messages.RecentContactType type, String id) {
        List messages = getConversationMessageList(type, id);
        // Returns one less than the oldest loaded timestamp; e.g. an oldest message at 1000 gives
        // 999, and an empty list gives 0.
        if (messages != null && messages.size() != 0){
            return ((MessageData)messages.get(0)).getTimestamp() -1;
        } else
            return 0;
    }

    @Override
	public <T> List<T> getConversationMessageList(Messages.RecentContactType type, String id) {

        // A new list is stored before it is returned, so a caller's adds persist. The cast is
        // unchecked; T is whatever the caller claims.
        String key = type + id;
        List<T> messages = (List<T>) this.messages.get(key);
        if (messages == null) {
            messages = new ArrayList<T>();
            this.messages.put(key, messages);
        }
        return messages;
    }

    //合并已有的消息列表；type为null时不排序
    @Override
    public <T> void setConversationMessageList(Messages.RecentContactType type,String id, List<T> messages) {
        List<T> list = (List<T>)this.messages.get(type + id);
        // the list held may come back (addNewSystemMessage); merging it with itself would empty it
        if(list != null && list != messages){
            messages.removeAll(list);
            messages.addAll(list);
        }
        if(type != null){
            Collections.sort(messages, (Comparator<? super T>) COMPARATOR);
        }
        this.messages.put(type + id, messages);
    }

    @Override
    public void setGroups(MTGroups groups) {
        if(model != null && model.getGroups() != null){
            // Each incoming group is added or updated in the model; groups already held are never
            // removed. A null argument is not accepted.
            for(MTGroup group: groups.getGroups().values()){
                model.getGroups().addOrUpdateGroup(group);

            }
        }
    }

    @Override
    public void onGroupChanged(MTGroup group) {
        if(model != null && model.getGroups() != null){
            model.getGroups().addOrUpdateGroup(group);
        }
    }

    @Override
    public void onGroupUserChanged(MTGroupUser groupUser) {
        if(model != null && model.getGroups() != null){
            // A user change applies only to a group the model already knows; otherwise it is
            // ignored.
            MTGroup oldGroup = model.getGroups().getGroup(groupUser.getGroupId());
            if(oldGroup != null){
                oldGroup.addOrUpdateGroupUser(groupUser);
            }
        }
    }

    @Override
    public MTGroup getGroup(String groupId) {
        if(model != null && model.getGroups() != null){
          return model.getGroups().getGroup(groupId);
        }else {
            return null;
        }
    }

    @Override
    public void setDiscussions(MTGroups discussions) {
        // Discussions use a container separate from groups but follow the same add-or-update
        // rules.
        if(model != null && model.getDiscussions() != null){
            for(MTGroup group: discussions.getGroups().values()){
                model.getDiscussions().addOrUpdateGroup(group);
            }
        }
    }

    @Override
    public void onDiscussionChanged(MTGroup group) {
        if(model != null && model.getDiscussions() != null){
            model.getDiscussions().addOrUpdateGroup(group);
        }
    }

    @Override
    public void onDiscussionUserChanged(MTGroupUser groupUser) {
        if(model != null && model.getDiscussions() != null){
            // A discussion the model doesn't know yet gets no user change.
            MTGroup oldGroup = model.getDiscussions().getGroup(groupUser.getGroupId());
            if(oldGroup != null){
                oldGroup.addOrUpdateGroupUser(groupUser);
            }
        }
    }

    @Override
    public MTGroup getDiscussion(String discussionId) {
        if(model != null && model.getDiscussions() != null){
            return model.getDiscussions().getGroup(discussionId);
        }else{
            return null;
        }
    }


    private void addConversation(IMConversation conversation, boolean fireEvent, boolean sort) {
            // Sorting is optional so that addConversationList can defer it to one sort after its
            // loop.
            conversations.add(conversation);
        if (sort) {
            sort();
        }
    }

    /**
     * 排序
     */
    private void sort() {
        // Uses IMConversation's natural ordering.
        Collections.sort(conversations);
    }


    /**
     * 添加好友分组id到map
     * @param key
     * @param value
     */
    @Override
    public void addFriendGroup(String key, Object value) {
        addFriendGroupId.put(key, value);
    }

    /**
     * 根据key获取分组id
     * @param key
     * @return
     */
    @Override
    public <T> T getFriendGroup(String key){
       // The cast is unchecked, so asking for the wrong T throws ClassCastException where the
       // caller assigns the result.
       return  (T)addFriendGroupId.get(key);
    }
    /**
     * Same result as Long.compare: compare(5, 9) gives -1, equal values give 0, and a larger x
     * gives 1.
     */
    public static int compare(long x, long y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }

	// moved from the older copy (model/impl/IMModelImpl), which older screens call; the token and the
	// account are the logged-in session's

	private String mobile = "";
	private String noticeInfoLatestSubmitUserPhone;
	private List<UserExt.Child> children;
	/**
	 * These three are static, so a value set through one instance is seen through every other one.
	 */
	private static long startTime;
	private static long endTime;
	private static boolean isLoading;
	private boolean isPersonalData = false;
	private int loginFailCode;
	private String logId;
	private UserSettingData userSettingData;
	private WorkInfo commitWorkInfo = null;

    @Override
    public void setCommitWorkInfo(WorkInfo newWorkInfo) {
        commitWorkInfo = newWorkInfo;
    }

    @Override
    public WorkInfo getCommitWorkInfo() {
        return commitWorkInfo;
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
	public void setAccount(UserBase account) {
		// The account lives in the UserSession singleton, not in this object, so clear() doesn't
		// touch it.
		UserSession.getInstance().setUserBase(account);
	}

	@Override
	public UserBase getAccount() {
		return UserSession.getInstance().getUserBase();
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
	public void setEduToken(String eduToken) {
		// Stored in UserSession, separate from the token field that getToken returns.
		UserSession.getInstance().setEduToken(eduToken);
	}

	@Override
	public String getEduToken() {
		return UserSession.getInstance().getEduToken();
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
        // Plain holder; nothing in this class reads it except the getter.
        this.logId = logId;
    }

    @Override
    public String getPullLogId() {
        return this.logId;
    }

	@Override
	public void setUserSettingData(UserSettingData settings) {
		userSettingData = settings;
	}

	@Override
	public UserSettingData getUserSettingData() {
		return userSettingData;
	}
}

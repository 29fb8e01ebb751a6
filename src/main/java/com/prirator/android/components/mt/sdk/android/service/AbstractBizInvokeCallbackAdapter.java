/*
 * Turns the SDK's notifications into typed calls on the app. Each public private* method takes
 * strings and primitives, converts enum names with valueOf and JSON text with fastjson into the
 * SDK's pojos, and calls the protected on* hook for the same event, which a subclass implements.
 * Conversion happens while the hook's arguments are evaluated, so a bad enum name or malformed
 * JSON throws inside the private* method and the hook is never called. The class keeps no state,
 * and any RemoteException a hook throws passes straight out to whoever called the private* method.
 */
package com.prirator.android.components.mt.sdk.android.service;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddAndAgreeFriendSucceededToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendFailNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendSucceededToSrcNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.AgreeInviteUserJoinGroupSucceededNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.AgreeJoinGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DeletedFromGroupToAdminNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DeletedFromGroupToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DisagreeInviteUserJoinGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.DisagreeJoinGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.ExitGroupNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.GroupRuleData;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.GroupSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.GroupUserRuleData;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.InviteUserJoinGroupSucceededToAdminNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.InviteUserJoinGroupSucceededToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.JoinGroupProcessedNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroupUser;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.status.UserStatusData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.components.mt.sdk.communicate.Communication;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>业务回调</p>
 * The SDK reports to the app through this class. The SDK calls the public private* methods with plain values and
 * JSON text (as it would across a process boundary); each turns its arguments into the SDK's pojos and calls the
 * matching protected on* hook, which the app implements. communicate hands a server business message to the app.
 */
public abstract class AbstractBizInvokeCallbackAdapter {

    // ------------------------------------------------------------------ called by the SDK

    public void privateConnected() throws RemoteException {
        // Connection, disconnection and configuration events carry no data, so these three methods
        // only forward the call.
        onConnected();
    }

    public void privateDisconnected() throws RemoteException {
        onDisconnected();
    }

    public void privateConfigurationComplete() throws RemoteException {
        onConfigurationComplete();
    }

    public void privateNetworkChanged(String network) throws RemoteException {
        // network must be the exact, case-sensitive name of an MTRuntime.Network constant.
        // Enum.valueOf throws IllegalArgumentException for any other name and NullPointerException
        // for null.
        onNetworkChanged(MTRuntime.Network.valueOf(network));
    }

    public void privateOperationTimeout(String operation, String originalData) throws RemoteException {
        // Only operation is converted to an Operation constant by name; originalData reaches the
        // hook as unparsed text.
        onOperationTimeout(Operation.valueOf(operation), originalData);
    }

    public void privateLoginSuccessful(String username, String userMtId, String identity) throws RemoteException {
        // All three strings are forwarded unchanged; nothing is parsed on a successful login.
        onLoginSuccessful(username, userMtId, identity);
    }

    public void privateLoginFailed(int statusCode) throws RemoteException {
        // statusCode is forwarded as the raw int, so the hook alone decides what each code means.
        onLoginFailed(statusCode);
    }

    public void privateAutoLoginFailed() throws RemoteException {
        onAutoLoginFailed();
    }

    public void privateLogoutSuccessful(String username) throws RemoteException {
        // username is forwarded as given, with no lookup or conversion.
        onLogoutSuccessful(username);
    }

    /**
     * equipment is a Messages.Equipment name, or null when the server named none.
     */
    public void privateKickout(String kickoutMessage, String equipment) throws RemoteException {
        // Enum.valueOf(null) would throw NullPointerException, so this check lets a kickout with
        // no equipment still reach the hook, with null.
        onKickout(kickoutMessage, equipment == null ? null : Messages.Equipment.valueOf(equipment));
    }

    /**
     * userBase is the JSON of a UserBase.
     */
    public void privateMyInfoChanged(String userBase) throws RemoteException {
        // fastjson fills a new UserBase from the JSON fields, matched by property name.
        onMyInfoChanged(JSON.parseObject(userBase, UserBase.class));
    }

    public void privateMySignatureChanged(String signature) throws RemoteException {
        onMySignatureChanged(signature);
    }

    /**
     * headType is a Messages.HeadType name.
     */
    public void privateMyHeadChanged(String headType, String headRes) throws RemoteException {
        // Only headType is converted; headRes stays text. A headType name that Messages.HeadType
        // lacks makes valueOf throw.
        onMyHeadChanged(Messages.HeadType.valueOf(headType), headRes);
    }

    public void privatePullLog(String path) throws RemoteException {
        onPullLog(path);
    }

    public void privateStudentInfoChange() throws RemoteException {
        onStudentInfoChange();
    }

    public void privateSystemNotify(String body) throws RemoteException {
        // The body is handed on as raw text; no parsing is done here.
        onSystemNotify(body);
    }

    /**
     * users is the JSON of the users pool: an array of UserBase, or an object whose values are UserBase.
     */
    public void privateUsersPoolChanged(String users) throws RemoteException {
        // JSON.parse decides the shape. A JSONArray is used as it is, a JSONObject contributes its
        // values, and anything else, such as a scalar or JSON null, leaves the array empty.
        Object parsed = JSON.parse(users);
        JSONArray array = new JSONArray();
        if (parsed instanceof JSONArray) {
            array = (JSONArray) parsed;
        } else if (parsed instanceof JSONObject) {
            // Keys are dropped and only values are kept, in the object's iteration order. For
            // example, {"a":{...},"b":{...}} becomes a two-element array of the two user objects.
            array.addAll(((JSONObject) parsed).values());
        }
        List<UserBase> list = new ArrayList<UserBase>();
        for (int i = 0; i < array.size(); i++) {
            // getObject converts each element into a UserBase in array order. The hook therefore
            // always receives a list, empty when nothing matched.
            list.add(array.getObject(i, UserBase.class));
        }
        onUsersPoolChanged(list);
    }

    public void privateFriendGroupsChanged(String friendGroups) throws RemoteException {
        // The whole FriendGroups document is bound in one parseObject call.
        onFriendGroupsChanged(JSON.parseObject(friendGroups, FriendGroups.class));
    }

    public void privateCleanAccountsSuccessful() throws RemoteException {
        onCleanAccountsSuccessful();
    }

    public void privateGroupsChanged(String groups) throws RemoteException {
        // Groups and discussions are both parsed as MTGroups; only the hook that receives them
        // differs.
        onGroupsChanged(JSON.parseObject(groups, MTGroups.class));
    }

    public void privateDiscussionsChanged(String discussions) throws RemoteException {
        onDiscussionsChanged(JSON.parseObject(discussions, MTGroups.class));
    }

    public void privateSettingChanged(String setting) throws RemoteException {
        // The setting JSON is bound onto a UserSettingData by field name before the hook runs.
        onSettingChanged(JSON.parseObject(setting, UserSettingData.class));
    }

    /**
     * conversations is a JSON array of ConversationData.
     */
    public void privateLocalConversationList(String conversations) throws RemoteException {
        // parseArray returns the ConversationData elements as a List in the JSON array's order.
        onLocalConversationList(JSON.parseArray(conversations, ConversationData.class));
    }

    /**
     * identify is the contact the message belongs to; message is the JSON of a MessageData.
     */
    public void privateMessage(String identify, String message) throws RemoteException {
        // identify is forwarded unchanged; only the message text is parsed.
        onMessage(identify, JSON.parseObject(message, MessageData.class));
    }

    /**
     * conversation is the JSON of a ConversationData.
     */
    public void privateLocalConversation(String conversation) throws RemoteException {
        onLocalConversation(JSON.parseObject(conversation, ConversationData.class));
    }

    /**
     * type is a Messages.RecentContactType name; messages a JSON array of MessageData.
     */
    public void privateLocalConversationMessageList(String type, String contactId, String messages) throws RemoteException {
        // Each argument gets its own handling: type is converted by enum name, contactId is
        // forwarded unchanged, and messages is parsed into a list.
        onLocalConversationMessageList(Messages.RecentContactType.valueOf(type), contactId, JSON.parseArray(messages, MessageData.class));
    }

    /**
     * messageId is the message's local id; result the JSON of the message.
     */
    public void privateMessageSendSuccessful(String messageId, int code, String result) throws RemoteException {
        // Nothing is parsed here; result stays text for the hook to decode if it needs to.
        onMessageSendSuccessful(messageId, code, result);
    }

    public void privateMessageSendFail(String messageId, int code, String result) throws RemoteException {
        // Forwards its arguments exactly as the success case does.
        onMessageSendFail(messageId, code, result);
    }

    public void privateAddFriendSucceededToSrcNotify(String notify) throws RemoteException {
        onAddFriendSucceededToSrcNotify(JSON.parseObject(notify, AddFriendSucceededToSrcNotify.class));
    }

    /**
     * enable is a Messages.Enable name.
     */
    public void privateUpdateFriendNoDisturbChanged(String friendId, String enable) throws RemoteException {
        // enable must name a Messages.Enable constant; friendId is forwarded unchanged.
        onUpdateFriendNoDisturbChanged(friendId, Messages.Enable.valueOf(enable));
    }

    public void privateAddFriendFailNotify(String notify) throws RemoteException {
        onAddFriendFailNotify(JSON.parseObject(notify, AddFriendFailNotify.class));
    }

    /**
     * A business message from the server; the answer goes back to the SDK.
     */
    public abstract String communicate(Communication communication) throws RemoteException;

    // ------------------------------------------------------------------ implemented by the app

    protected abstract void onDisconnected() throws RemoteException;

    protected abstract void onConnected() throws RemoteException;

    protected abstract void onConfigurationComplete() throws RemoteException;

    /**
     * Always receives a real Network constant, because privateNetworkChanged converts the name
     * before calling.
     */
    protected abstract void onNetworkChanged(MTRuntime.Network network) throws RemoteException;

    /**
     * originalData is the text exactly as privateOperationTimeout received it.
     */
    protected abstract void onOperationTimeout(Operation operation, String originalData) throws RemoteException;

    protected abstract void onLoginSuccessful(String username, String userMtId, String identity) throws RemoteException;

    protected abstract void onLoginFailed(int statusCode) throws RemoteException;

    protected abstract void onAutoLoginFailed() throws RemoteException;

    protected abstract void onLogoutSuccessful(String username) throws RemoteException;

    /**
     * equipment is null when privateKickout received a null name, so implementations must allow
     * for it.
     */
    protected abstract void onKickout(String kickoutMessage, Messages.Equipment equipment) throws RemoteException;

    protected abstract void onMyNickNameChanged(String nickName) throws RemoteException;

    protected abstract void onMyStatusChanged(Messages.Status status) throws RemoteException;

    protected abstract void onMyEquipmentStatusChanged(Messages.Equipment equipment, Messages.Status status) throws RemoteException;

    protected abstract void onStatusChanged(String identify, Messages.Equipment equipment, Messages.Status status) throws RemoteException;

    protected abstract void onUsersStatusChanged(List<UserStatusData> userStatusDataList) throws RemoteException;

    /**
     * userBase is the object fastjson built in privateMyInfoChanged.
     */
    protected abstract void onMyInfoChanged(UserBase userBase) throws RemoteException;

    protected abstract void onMySignatureChanged(String signature) throws RemoteException;

    protected abstract void onMyHeadChanged(Messages.HeadType headType, String headRes) throws RemoteException;

    protected abstract void onPullLog(String path) throws RemoteException;

    protected abstract void onStudentInfoChange() throws RemoteException;

    protected abstract void onSystemNotify(String body) throws RemoteException;

    /**
     * Called from privateUsersPoolChanged with a list that may be empty but is never null.
     */
    protected abstract void onUsersPoolChanged(List<UserBase> userBaseList) throws RemoteException;

    protected abstract void onUserExitGroup(String groupId, String userId) throws RemoteException;

    /**
     * Receives the same MTGroups shape as onDiscussionsChanged.
     */
    protected abstract void onGroupsChanged(MTGroups mtGroups) throws RemoteException;

    protected abstract void onGroupChanged(MTGroup mtGroup) throws RemoteException;

    protected abstract void onGroupDisabled(String groupId) throws RemoteException;

    protected abstract void onGroupUserChanged(MTGroupUser mtGroupUser) throws RemoteException;

    protected abstract void onGroupUserDeletedToAdmin(DeletedFromGroupToAdminNotify deletedFromGroupToAdminNotify) throws RemoteException;

    protected abstract void onGroupUserDeletedToTarget(DeletedFromGroupToTargetNotify deletedFromGroupToTargetNotify) throws RemoteException;

    protected abstract void onGroupUserDeleted(String groupId, List<String> idList) throws RemoteException;

    protected abstract void onGroupUserExit(ExitGroupNotify exitGroupNotify) throws RemoteException;

    protected abstract void onUpdateGroupNickNameSettingSuccessful(String groupId, String userId, Messages.Enable enable) throws RemoteException;

    protected abstract void onUpdateGroupRemarkSuccessful(String groupId) throws RemoteException;

    protected abstract void onGroupNickNameChanged(String groupId, String userId, String nickName) throws RemoteException;

    protected abstract void onGroupUserSettingChanged(GroupSettingData groupSettingData) throws RemoteException;

    protected abstract void onGroupUserTypeChanged(String groupId, List<String> userId, Messages.UserType userType) throws RemoteException;

    protected abstract void onGetGroupRuleSuccessful(GroupRuleData groupRuleData) throws RemoteException;

    protected abstract void onSetGroupRuleSuccessful(GroupRuleData groupRuleData) throws RemoteException;

    protected abstract void onGroupUserInviteAgreedToAdmin(AgreeInviteUserJoinGroupSucceededNotify agreeInviteUserJoinGroupSucceededNotify) throws RemoteException;

    protected abstract void onGroupUserInviteDisagreedToAdmin(DisagreeInviteUserJoinGroupNotify disagreeInviteUserJoinGroupNotify) throws RemoteException;

    protected abstract void onGroupUserInviteSucceededToAdmin(InviteUserJoinGroupSucceededToAdminNotify inviteUserJoinGroupSucceededToAdminNotify) throws RemoteException;

    protected abstract void onGroupUserInviteSucceededToTarget(InviteUserJoinGroupSucceededToTargetNotify inviteUserJoinGroupSucceededToTargetNotify) throws RemoteException;

    protected abstract void onJoinGroupAgreed(AgreeJoinGroupNotify agreeJoinGroupNotify) throws RemoteException;

    protected abstract void onJoinGroupDisagreed(DisagreeJoinGroupNotify disagreeJoinGroupNotify) throws RemoteException;

    protected abstract void onJoinGroupProcessed(JoinGroupProcessedNotify joinGroupProcessedNotify) throws RemoteException;

    protected abstract void onJoinGroupSuccessful(String groupId, String userId) throws RemoteException;

    protected abstract void onFriendUserInfoChanged(UserBase userBase) throws RemoteException;

    protected abstract void onFriendSignatureChanged(String identify, String signature) throws RemoteException;

    protected abstract void onFriendHeadChanged(String identify, Messages.HeadType headType, String headRes) throws RemoteException;

    protected abstract void onFriendRuleNotify(String identify, Messages.ValidateRule validateRule) throws RemoteException;

    protected abstract void onKeyboardInputMessage(String username) throws RemoteException;

    protected abstract void onFriendNickNameChanged(String nickNameUserId, String nickName) throws RemoteException;

    protected abstract void onDeleteAccountSuccessful() throws RemoteException;

    protected abstract void onFriendDeleteSuccessful(String identify) throws RemoteException;

    protected abstract void onCleanAccountsSuccessful() throws RemoteException;

    protected abstract void onFriendGroupsChanged(FriendGroups friendGroups) throws RemoteException;

    protected abstract void onDeleteFriendGroupSuccessful(String groupId) throws RemoteException;

    /**
     * enable is a valid Messages.Enable constant, converted in
     * privateUpdateFriendNoDisturbChanged.
     */
    protected abstract void onUpdateFriendNoDisturbChanged(String friendId, Messages.Enable enable) throws RemoteException;

    protected abstract void onSettingChanged(UserSettingData userSettingData) throws RemoteException;

    protected abstract void onAddFriendFailNotify(AddFriendFailNotify addFriendFailNotify) throws RemoteException;

    protected abstract void onAddFriendFailUnknownNotify(String identify) throws RemoteException;

    protected abstract void onAddFriendSucceededToTargetNotify(AddAndAgreeFriendSucceededToTargetNotify addFriendSucceededToTargetNotify) throws RemoteException;

    protected abstract void onAddFriendSucceededToSrcNotify(AddFriendSucceededToSrcNotify addFriendSucceededToSrcNotify) throws RemoteException;

    protected abstract void onDiscussionChanged(MTGroup mtGroup) throws RemoteException;

    protected abstract void onDiscussionNameChanged(String discussionId, String name) throws RemoteException;

    protected abstract void onDiscussionUserSettingChanged(GroupSettingData groupSettingData) throws RemoteException;

    protected abstract void onDiscussionsChanged(MTGroups mtGroups) throws RemoteException;

    protected abstract void onDiscussionUserExit(String discussionId, String userId) throws RemoteException;

    protected abstract void onDiscussionUserChanged(MTGroupUser mtGroupUser) throws RemoteException;

    protected abstract void onDiscussionExpired(String discussionId) throws RemoteException;

    protected abstract void onDiscussionExitSuccessful(String discussionId) throws RemoteException;

    protected abstract void onGetGroupUserRuleSuccessful(GroupUserRuleData groupUserRuleData) throws RemoteException;

    protected abstract void onMessageSync(String identify, Messages.Equipment type, MessageData messageData) throws RemoteException;

    /**
     * messageData is parsed from JSON in privateMessage, and identify is its unchanged first
     * argument.
     */
    protected abstract void onMessage(String identify, MessageData messageData) throws RemoteException;

    protected abstract void onMessageExt(String identify, MessageData messageData) throws RemoteException;

    protected abstract void onMessageBindingUploadTask(String messageId, long taskId) throws RemoteException;

    /**
     * result is the unparsed text given to privateMessageSendSuccessful.
     */
    protected abstract void onMessageSendSuccessful(String messageId, int code, String result) throws RemoteException;

    /**
     * result is the unparsed text given to privateMessageSendFail.
     */
    protected abstract void onMessageSendFail(String messageId, int code, String result) throws RemoteException;

    protected abstract void onHistoryMessageSyncComplete(Messages.RecentContactType messageType, String contactId) throws RemoteException;

    protected abstract void onLocalConversation(ConversationData conversationData) throws RemoteException;

    protected abstract void onLocalConversationList(List<ConversationData> mtConversations) throws RemoteException;

    protected abstract void onLocalConversationMessageListOnFetching(Messages.RecentContactType recentContactType, String contactId) throws RemoteException;

    /**
     * list holds the MessageData elements in the JSON array's order, with recentContactType
     * already converted from its name.
     */
    protected abstract void onLocalConversationMessageList(Messages.RecentContactType recentContactType, String contactId, List<MessageData> list) throws RemoteException;

    protected abstract void onLocalExtMessageList(String contactId, Messages.MessageType messageType, List<MessageData> list) throws RemoteException;

    protected abstract void onTaskProcessing(long taskId, long progress, long total) throws RemoteException;

    protected abstract void onTaskComplete(long taskId) throws RemoteException;

    protected abstract void onTaskFailure(long taskId) throws RemoteException;
}

/*
 * Receives callbacks from the messaging SDK service and turns the ones it handles into app state
 * and EventBus events; most callbacks have empty bodies. A successful login installs a new IMModel
 * in MTApplication and fills UserSession with the edu token and user id taken from the identity
 * JSON. Later message, conversation and settings callbacks write into that model. The command
 * relay in communicate only dispatches once UserSession holds a user id. Connection, login, logout
 * and kickout outcomes reach the UI only as posted events. Callers share one eagerly built
 * instance through getInstance.
 */
package com.prirator.android.mt.parent.sdkservice;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.AbstractBizInvokeCallbackAdapter;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.alibaba.fastjson.JSON;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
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
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.IM.IMModelImpl;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.event.LoginFailEvent;
import com.prirator.android.mt.parent.bean.event.TenorConnectEvent;
import com.prirator.android.mt.parent.bean.event.UpdateHeadEvent;
import com.prirator.android.mt.parent.bean.event.UpdateSignatureEvent;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.function.communicate.APP_CMD;
import com.prirator.android.mt.parent.function.push.AppPushManager;
import com.prirator.android.mt.parent.util.uploadlog.LogUploadManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDKCallback extends AbstractBizInvokeCallbackAdapter {

    private String TAG = SDKCallback.class.getSimpleName();
    private L l = new L(TAG);

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking; the
     * returned object shares its TAG and logger with every caller.
     */
    private static SDKCallback instance = new SDKCallback();

    /**
     * Whether the older LoginBiz may log in again in the background (moved from the older copy,
     * sdk/SDKCallback, which cleared it for two seconds after each connect).
     */
    public static final AtomicBoolean IS_CAN_LOGIN_BG = new AtomicBoolean(true);

    /**
     * Returns the shared instance; the SDK binding is expected to register this object so every
     * callback lands on the same logger and the same static state.
     */
    public static SDKCallback getInstance() {
        return instance;
    }

    /**
     * Key read from the identity JSON in onLoginSuccessful; if the JSON has no such key, getString
     * yields null and that null is what UserSession stores.
     */
    private static final String FIELD_TOKEN_EDU = "eduToken";

    @Override
    protected void onDisconnected() throws RemoteException {

    }

    @Override
    protected void onConnected() throws RemoteException {
        // A network that is still unknown, either null or the NULL constant, defaults to WIFI so
        // MTRuntime never reports no network after a connect; a real value from onNetworkChanged
        // later overwrites this default.
        if (null == MTRuntime.getNetwork() || MTRuntime.Network.NULL == MTRuntime.getNetwork()) {
            MTRuntime.setNetWork(MTRuntime.Network.WIFI);
        }
    }

    @Override
    protected void onConfigurationComplete() throws RemoteException {
        l.d("AppLoading----onConfigurationComplete");
        // The event carries true plus the wall-clock time in milliseconds at which configuration
        // finished, so subscribers can tell when the connection became usable.
        EventBus.getDefault().post(new TenorConnectEvent(true, System.currentTimeMillis()));
    }

    @Override
    protected void onNetworkChanged(MTRuntime.Network network) throws RemoteException {
        // Stores whatever the SDK reports, including the NULL constant; onConnected is the only
        // place that replaces an unknown value with WIFI.
        MTRuntime.setNetWork(network);
    }

    @Override
    protected void onOperationTimeout(Operation operation, String originalData) throws RemoteException {
        // Only a LOGIN timeout is acted on; a timeout of any other operation falls through the
        // switch and is dropped without a log line.
        switch (operation) {
            case LOGIN:
                // A timeout is reported as the same LoginFailEvent that onLoginFailed posts, so
                // subscribers see status code -1 where a real server code would be; the server
                // codes are passed through by onLoginFailed.
                LoginFailEvent event = new LoginFailEvent(-1);
                EventBus.getDefault().post(event);
                break;
        }
    }

    @Override
    protected void onLoginSuccessful(String username, String userMtId, String identity) throws RemoteException {
        // 初始化用户信息
        MTApplication.setModel(new IMModelImpl(username, userMtId, identity));
        // The model is installed before any request goes out because onMessage,
        // onLocalConversation and the other message callbacks below call MTApplication.getModel()
        // and use it without a null check.
        UserSession userSession = UserSession.getInstance();

        // 保存教育平台token,供教育平台应用使用
        if (null != identity && identity.length() > 0) {
            // fastjson throws if identity is not valid JSON; the exception leaves the method
            // before the conversation request, the LOGIN_SUCCESS event and the push resume run.
            // The user id is also set only inside this branch, so a login with an empty identity
            // leaves UserSession without a user id and communicate will refuse every command.
            JSONObject json = JSONObject.parseObject(identity);
            String eduToken = json.getString(FIELD_TOKEN_EDU);
            userSession.setEduToken(eduToken);
            userSession.setUserId(username);
        }

        // 获取消息列表
        // 发送登录成功广播
        MtSdkServiceManager.getSdkService().asyncGetLocalConversationList();
        EventBus.getDefault().post(Event.LOGIN_SUCCESS);
        // Push is resumed for this username after the success event is posted, and the
        // system-notification request follows as the last step.
        AppPushManager.resumePush(MTApplication.getContext(), username);
        MtSdkServiceManager.getSdkService().asyncGetSysNty();
    }

    @Override
    protected void onLoginFailed(int statusCode) throws RemoteException {
        l.i(TAG + "---login fail code:" + statusCode);
        // Passes the SDK status code through unchanged; a timed-out login reaches subscribers
        // through the same event type with -1.
        EventBus.getDefault().post(new LoginFailEvent(statusCode));
    }

    @Override
    protected void onAutoLoginFailed() throws RemoteException {
        // The logout request is wrapped on its own so that a RemoteException from it is only
        // printed and AUTO_LOGIN_FAIL is still posted afterwards.
        try {
            MtSdkServiceManager.getSdkService().asyncLogout();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        //发送自动登录失败的广播
        EventBus.getDefault().post(Event.AUTO_LOGIN_FAIL);
    }

    @Override
    protected void onLogoutSuccessful(String username) throws RemoteException {
        l.i(TAG + "---logout successful:" + username);
        // Only posts the event and writes a log line; neither UserSession nor the model installed
        // at login is cleared here.
        EventBus.getDefault().post(Event.LOGOUT_SUCCESS);
    }

    @Override
    protected void onKickout(String kickoutMessage, Messages.Equipment equipment) throws RemoteException {
        l.i(TAG+"---onKickout:"+kickoutMessage);
        // The kickout text is only written to the log; subscribers get the bare KICKOUT event
        // without the message or the equipment.
        EventBus.getDefault().post(Event.KICKOUT);
    }

    @Override
    protected void onMyNickNameChanged(String nickName) throws RemoteException {

    }

    @Override
    protected void onMyStatusChanged(Messages.Status status) throws RemoteException {

    }

    @Override
    protected void onMyEquipmentStatusChanged(Messages.Equipment equipment, Messages.Status status) throws RemoteException {

    }

    @Override
    protected void onStatusChanged(String identify, Messages.Equipment equipment, Messages.Status status) throws RemoteException {

    }

    @Override
    protected void onUsersStatusChanged(List<UserStatusData> userStatusDataList) throws RemoteException {

    }

    /**
     * Replaces the UserBase held by UserSession with the one the SDK sends; no event is posted, so
     * screens only see the change when they next read the session.
     */
    @Override
    protected void onMyInfoChanged(UserBase userBase) throws RemoteException {
        //更新用户信息
        UserSession.getInstance().setUserBase(userBase);
    }

    @Override
    protected void onMySignatureChanged(String signature) throws RemoteException {
        // The signature is logged and then forwarded in an UpdateSignatureEvent; the session is
        // not updated, so only event subscribers learn the new value.
        l.i("onMySignatureChanged:" + signature);
        //更新用户签名
        EventBus.getDefault().post(new UpdateSignatureEvent(signature));
    }

    @Override
    protected void onMyHeadChanged(Messages.HeadType headType, String headRes) throws RemoteException {
        // headType.name() is evaluated while the log text is built, so a head type is expected
        // with every call; the type and resource string are then forwarded unchanged in an
        // UpdateHeadEvent.
        l.i(TAG + "---HeadChanged:type=" + headType.name() + ", id=" + headRes);
        EventBus.getDefault().post(new UpdateHeadEvent(headType, headRes));
    }

    @Override
    protected void onPullLog(String path) throws RemoteException {
        l.i(TAG + "---lonPullLog id:" + path);
        // The SDK supplies a path, and LogUploadManager is told about it; this method does no file
        // work itself.
        LogUploadManager.notifyLogUpload(path);
    }

    @Override
    protected void onStudentInfoChange() {
        // Posts a bare event; subscribers must fetch the new student data themselves.
        EventBus.getDefault().post(Event.STUDENT_INFO_CHANGE);
    }

    @Override
    protected void onSystemNotify(String body) {
        // The body is only logged; no event or model update follows.
        l.i(TAG + "---onSystemNotify:" + body);
    }

    @Override
    protected void onUsersPoolChanged(List<UserBase> userBaseList) throws RemoteException {

    }

    @Override
    protected void onUserExitGroup(String groupId, String userId) throws RemoteException {

    }

    @Override
    protected void onGroupsChanged(MTGroups mtGroups) throws RemoteException {

    }

    @Override
    protected void onGroupChanged(MTGroup mtGroup) throws RemoteException {

    }

    @Override
    protected void onGroupDisabled(String groupId) throws RemoteException {

    }

    @Override
    protected void onGroupUserChanged(MTGroupUser mtGroupUser) throws RemoteException {

    }

    @Override
    protected void onGroupUserDeletedToAdmin(DeletedFromGroupToAdminNotify deletedFromGroupToAdminNotify) throws RemoteException {

    }

    @Override
    protected void onGroupUserDeletedToTarget(DeletedFromGroupToTargetNotify deletedFromGroupToTargetNotify) throws RemoteException {

    }

    @Override
    protected void onGroupUserDeleted(String groupId, List<String> idList) throws RemoteException {

    }

    @Override
    protected void onGroupUserExit(ExitGroupNotify exitGroupNotify) throws RemoteException {

    }

    @Override
    protected void onUpdateGroupNickNameSettingSuccessful(String groupId, String userId, Messages.Enable enable) throws RemoteException {

    }

    @Override
    protected void onUpdateGroupRemarkSuccessful(String groupId) throws RemoteException {

    }

    @Override
    protected void onGroupNickNameChanged(String groupId, String userId, String nickName) throws RemoteException {

    }

    @Override
    protected void onGroupUserSettingChanged(GroupSettingData groupSettingData) throws RemoteException {

    }

    @Override
    protected void onGroupUserTypeChanged(String groupId, List<String> userId, Messages.UserType userType) throws RemoteException {

    }

    @Override
    protected void onGetGroupRuleSuccessful(GroupRuleData groupRuleData) throws RemoteException {

    }

    @Override
    protected void onSetGroupRuleSuccessful(GroupRuleData groupRuleData) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteAgreedToAdmin(AgreeInviteUserJoinGroupSucceededNotify agreeInviteUserJoinGroupSucceededNotify) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteDisagreedToAdmin(DisagreeInviteUserJoinGroupNotify disagreeInviteUserJoinGroupNotify) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteSucceededToAdmin(InviteUserJoinGroupSucceededToAdminNotify inviteUserJoinGroupSucceededToAdminNotify) throws RemoteException {

    }

    @Override
    protected void onGroupUserInviteSucceededToTarget(InviteUserJoinGroupSucceededToTargetNotify inviteUserJoinGroupSucceededToTargetNotify) throws RemoteException {

    }

    @Override
    protected void onJoinGroupAgreed(AgreeJoinGroupNotify agreeJoinGroupNotify) throws RemoteException {

    }

    @Override
    protected void onJoinGroupDisagreed(DisagreeJoinGroupNotify disagreeJoinGroupNotify) throws RemoteException {

    }

    @Override
    protected void onJoinGroupProcessed(JoinGroupProcessedNotify joinGroupProcessedNotify) throws RemoteException {

    }

    @Override
    protected void onJoinGroupSuccessful(String groupId, String userId) throws RemoteException {

    }

    @Override
    protected void onFriendUserInfoChanged(UserBase userBase) throws RemoteException {

    }

    @Override
    protected void onFriendSignatureChanged(String identify, String signature) throws RemoteException {

    }

    @Override
    protected void onFriendHeadChanged(String identify, Messages.HeadType headType, String headRes) throws RemoteException {

    }

    @Override
    protected void onFriendRuleNotify(String identify, Messages.ValidateRule validateRule) throws RemoteException {

    }

    @Override
    protected void onKeyboardInputMessage(String username) throws RemoteException {

    }

    @Override
    protected void onFriendNickNameChanged(String nickNameUserId, String nickName) throws RemoteException {

    }

    @Override
    protected void onDeleteAccountSuccessful() throws RemoteException {

    }

    @Override
    protected void onFriendDeleteSuccessful(String identify) throws RemoteException {

    }

    @Override
    protected void onCleanAccountsSuccessful() throws RemoteException {

    }

    @Override
    protected void onFriendGroupsChanged(FriendGroups friendGroups) throws RemoteException {

    }

    @Override
    protected void onDeleteFriendGroupSuccessful(String groupId) throws RemoteException {

    }

    @Override
    protected void onUpdateFriendNoDisturbChanged(String friendId, Messages.Enable enable) throws RemoteException {

    }

    @Override
    protected void onSettingChanged(UserSettingData userSettingData) throws RemoteException {
        // The null check covers settings that arrive before onLoginSuccessful has installed a
        // model; in that case the settings are dropped, not queued.
        IMModel model = MTApplication.getModel();
        if (model != null) {
            model.setUserSettingData(userSettingData);
        }
    }

    @Override
    protected void onAddFriendFailNotify(AddFriendFailNotify addFriendFailNotify) throws RemoteException {

    }

    @Override
    protected void onAddFriendFailUnknownNotify(String identify) throws RemoteException {

    }

    @Override
    protected void onAddFriendSucceededToTargetNotify(AddAndAgreeFriendSucceededToTargetNotify addFriendSucceededToTargetNotify) throws RemoteException {

    }

    @Override
    protected void onAddFriendSucceededToSrcNotify(AddFriendSucceededToSrcNotify addFriendSucceededToSrcNotify) throws RemoteException {

    }

    @Override
    protected void onDiscussionChanged(MTGroup mtGroup) throws RemoteException {

    }

    @Override
    protected void onDiscussionNameChanged(String discussionId, String name) throws RemoteException {

    }

    @Override
    protected void onDiscussionUserSettingChanged(GroupSettingData groupSettingData) throws RemoteException {

    }

    @Override
    protected void onDiscussionsChanged(MTGroups mtGroups) throws RemoteException {

    }

    @Override
    protected void onDiscussionUserExit(String discussionId, String userId) throws RemoteException {

    }

    @Override
    protected void onDiscussionUserChanged(MTGroupUser mtGroupUser) throws RemoteException {

    }

    @Override
    protected void onDiscussionExpired(String discussionId) throws RemoteException {

    }

    @Override
    protected void onDiscussionExitSuccessful(String discussionId) throws RemoteException {

    }

    @Override
    protected void onGetGroupUserRuleSuccessful(GroupUserRuleData groupUserRuleData) throws RemoteException {

    }

    @Override
    protected void onMessageSync(String identify, Messages.Equipment type, MessageData messageData) throws RemoteException {

    }

    @Override
    protected void onMessage(String identify, MessageData messageData) throws RemoteException {
        // moved from the older copy (sdk/SDKCallback): the chat screens read the model
        IMModel model = MTApplication.getModel();
        // The numeric contact type from the message is cast to int and mapped to a
        // RecentContactType; together with the contact id it tells the model which conversation
        // gets the new message.
        model.addNewChatMessage(Messages.RecentContactType.valueOf((int) messageData.getContactType()), messageData.getContactId(), messageData);
    }

    @Override
    protected void onMessageExt(String identify, MessageData messageData) throws RemoteException {

    }

    @Override
    protected void onMessageBindingUploadTask(String messageId, long taskId) throws RemoteException {

    }

    @Override
    protected void onMessageSendSuccessful(String messageId, int code, String result) throws RemoteException {
        // Send success and send failure both use the helper below and differ only in the status
        // they pass.
        chatMessageStatusChanged(messageId, result, AbstractMessageData.Status.SEND_SUCCESSFUL);
    }

    /**
     * result is the message's JSON, naming its conversation.
     */
    private void chatMessageStatusChanged(String messageId, String result, AbstractMessageData.Status status) {
        // The message id comes from the callback argument, while the conversation key, meaning
        // contact type and contact id, comes from the JSON in result. The JSON therefore has to
        // describe the same message, or the status update is filed under another conversation.
        MessageData message = JSON.parseObject(result, MessageData.class);
        MTApplication.getModel().chatMessageStatusChanged(Messages.RecentContactType.valueOf((int) message.getContactType()),
                message.getContactId(), messageId, status);
    }

    @Override
    protected void onMessageSendFail(String messageId, int code, String result) throws RemoteException {
        // A failed send still needs result to carry the message JSON, because the helper reads the
        // conversation key from it and not from messageId.
        chatMessageStatusChanged(messageId, result, AbstractMessageData.Status.SEND_FAIL);
    }

    @Override
    protected void onHistoryMessageSyncComplete(Messages.RecentContactType messageType, String contactId) throws RemoteException {

    }

    @Override
    protected void onLocalConversation(ConversationData conversationData) throws RemoteException {
        // Every local conversation goes into the model; a system conversation is also passed to
        // addNewSystemMessage, so it is recorded in both places.
        IMModel model = MTApplication.getModel();
        model.addConversation(conversationData);
        if (conversationData.isSystem()) {
            model.addNewSystemMessage(conversationData);
        }
    }

    @Override
    protected void onLocalConversationList(List<ConversationData> mtConversations) throws RemoteException {

    }

    @Override
    protected void onLocalConversationMessageListOnFetching(Messages.RecentContactType recentContactType, String contactId) throws RemoteException {

    }

    @Override
    protected void onLocalConversationMessageList(Messages.RecentContactType recentContactType, String contactId, List<MessageData> list) throws RemoteException {
        // The whole list is handed to the model under the given contact type and id; how it is
        // merged with messages already held is decided by the model.
        MTApplication.getModel().setConversationMessageList(recentContactType, contactId, list);
    }

    @Override
    protected void onLocalExtMessageList(String contactId, Messages.MessageType messageType, List<MessageData> list) throws RemoteException {

    }

    @Override
    protected void onTaskProcessing(long taskId, long progress, long total) throws RemoteException {

    }

    @Override
    protected void onTaskComplete(long taskId) throws RemoteException {

    }

    @Override
    protected void onTaskFailure(long taskId) throws RemoteException {

    }

    @Override
    public String communicate(Communication communication) throws RemoteException {
        l.i(TAG + "---communicate");
        // The session is fetched before the try block, yet it is checked inside it, so a null
        // session also ends with the same "1" as every other path.
        UserSession userSession = UserSession.getInstance();

        try {
            // Every exit returns "1", whether the command was dispatched, skipped for missing
            // input or no user id, or failed with an exception; the return value never tells the
            // caller whether anything ran.
            if (null == communication) {
                return "1";
            }
            // Commands are accepted only after login has stored a user id in UserSession, which
            // onLoginSuccessful does only when the identity string is non-empty.
            if (null == userSession || GeneralUtils.isNullOrEmpty(userSession.getUserId())) {
                l.e("null == mUserSession || GeneralUtils.isNullOrEmpty(mUserSession.getUserId()");
                return "1";
            }
            // The processor is looked up by the communication's type, and the content goes to it
            // with the app context, the literal true and the session's user id. Anything the
            // lookup or the processor throws is caught below and printed.
            APP_CMD.getProcessorByType(communication.getType()).onMessage(MTApplication.getContext(),
                    communication.getContent(), true, userSession.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";
    }
}

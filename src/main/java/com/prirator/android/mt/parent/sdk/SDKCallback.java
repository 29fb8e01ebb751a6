/*
 * Receives callbacks from the messaging SDK service and turns them into app state, EventBus
 * events, push-alias calls and dialogs. The network callbacks update the network type in MTRuntime
 * and two AtomicBooleans, each paired with a task scheduled two seconds later. The login callbacks
 * create or refresh the IMModel held by MTApplication, keep the LoginBiz in-progress flag in step
 * and register or remove the push alias for the user. Most message, conversation, friend, group
 * and discussion callbacks forward their data into the model, and usually skip the call when no
 * model exists yet. Handlers that show a dialog first store the top activity from ActivityManager
 * in the shared activity field, which the dialog callbacks read when clicked.
 */
package com.prirator.android.mt.parent.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.AbstractBizInvokeCallbackAdapter;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddAndAgreeFriendSucceededToTargetNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendFailNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendSucceededToSrcNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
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
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.LoginActivity;
import com.prirator.android.mt.parent.activity.UpdateAppActivity;
import com.prirator.android.mt.parent.biz.CourseNewUpdateBiz;
import com.prirator.android.mt.parent.biz.LoginBiz;
import com.prirator.android.mt.parent.biz.NotificationBiz;
import com.prirator.android.mt.parent.biz.SettingsMySelfBiz;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.index.systemnotice.SystemNoticeType;
import com.prirator.android.mt.parent.model.AddFriendRule;
import com.prirator.android.mt.parent.model.IMModel;
import com.prirator.android.mt.parent.model.NewTask;
import com.prirator.android.mt.parent.model.Transmission;
import com.prirator.android.mt.parent.model.impl.IMModelImpl;
import com.prirator.android.mt.parent.util.ActivityManager;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single shared callback reached through getInstance(); it is stateful through its static flags
 * and the activity field, so all SDK events must go through INSTANCE for that state to stay
 * consistent.
 */
public class SDKCallback extends AbstractBizInvokeCallbackAdapter {
	private static Logger logger = LoggerFactory.getLogger(SDKCallback.class);
	private static final SDKCallback INSTANCE = new SDKCallback();
	
	/**
	 * Set to true only when the user confirms the auto-login-failure dialog, and nothing in this
	 * class resets it; after that, onAutoLoginFailed only clears the LoginBiz flag and shows no
	 * further dialog.
	 */
	public static boolean autoLoginFailed = false;
	
	/**
	 * True after a disconnect and false after a connect. The task that onDisconnected schedules
	 * checks it two seconds later, so NETWORK_CHANGED is posted only if no reconnect happened in
	 * between. It starts as true.
	 */
	private static final AtomicBoolean DISCONNECT_NOTIFY = new AtomicBoolean(true);
	
	/**
	 * Cleared in onConnected and set back to true by a task two seconds later, so it reads false
	 * for about two seconds after each connection. It is public so that code outside this class
	 * can read it.
	 */
	public static final AtomicBoolean IS_CAN_LOGIN_BG = new AtomicBoolean(true);

	public static SDKCallback getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void onDisconnected() throws RemoteException {
		if(logger.isWarnEnabled())
			logger.warn("on-disconnected:" + MTRuntime.getNetwork().name());
		
		// The network type is set to NULL before the second log line, so that line always prints
		// NULL while the first shows the type held before the disconnect.
		MTRuntime.setNetWork(MTRuntime.Network.NULL);
		
		if(logger.isInfoEnabled())
			logger.info("net-work-change:" + MTRuntime.getNetwork().name());
		
		DISCONNECT_NOTIFY.set(true);
		
		EventBus.getDefault().post(Event.NETWORK_DISCONNECTED);
		
		// Example: a disconnect at t=0 followed by a connect at t=1s clears DISCONNECT_NOTIFY, so
		// this task posts nothing at t=2s; onConnected has already posted NETWORK_CHANGED itself.
		TaskUtil.schedule(new Runnable() {
			@Override
			public void run() {
				if(DISCONNECT_NOTIFY.get())
				  EventBus.getDefault().post(Event.NETWORK_CHANGED);
			}
		}, 2, TimeUnit.SECONDS);
	}
	
	@Override
	protected void onConnected() throws RemoteException {
		// onConnected receives no network type, so when none is known (null or NULL) it assumes
		// WIFI; onNetworkChanged overwrites the value whenever it is called.
		if(MTRuntime.getNetwork() == null || MTRuntime.Network.NULL == MTRuntime.getNetwork())
				MTRuntime.setNetWork(MTRuntime.Network.WIFI);
		
		if(logger.isInfoEnabled())
			logger.info("onConnected:" + MTRuntime.getNetwork().name());
		
		IS_CAN_LOGIN_BG.set(false);
		
		TaskUtil.schedule(new Runnable() {
			@Override
			public void run() {
				IS_CAN_LOGIN_BG.set(true);
			}
		}, 2, TimeUnit.SECONDS);
		
		// Clearing the flag here stops any pending disconnect task from posting a second
		// NETWORK_CHANGED after the one posted below.
		DISCONNECT_NOTIFY.set(false);
		
		EventBus.getDefault().post(Event.NETWORK_CONNECTED);
		
		EventBus.getDefault().post(Event.NETWORK_CHANGED);
	}
	
	@Override
	protected void onNetworkChanged(MTRuntime.Network network) throws RemoteException {
		MTRuntime.setNetWork(network);
		
		if(logger.isInfoEnabled())
			logger.info("net-work-change:" + MTRuntime.getNetwork().name());
	}
	
	@Override
	public void onConfigurationComplete() throws RemoteException {
		Log.d("onConfigurationComplete", "onConfigurationComplete");
		// Unlike most handlers, this one has no null check: the model must already exist when the
		// SDK finishes configuration.
		MTApplication.getModel().setIsLoading(true);
		MTApplication.getModel().setEndTime(System.currentTimeMillis());//设置SDK连接的结束时间
		EventBus.getDefault().post(Event.TENOR_CONNECT_SUCCESSFUL);
	}

	@Override
	public void onLoginSuccessful(String userId, String token,
			String platformData) throws RemoteException {
		// platformData is the raw JSON text from the server. In the same-user branch below it must
		// parse as a JSON object carrying the eduToken.
		if(logger.isInfoEnabled()){
			logger.info("platformData=\""+platformData+"\"");
		}
			
		//登录成功更新实体信息
		IMModel model = MTApplication.getModel();
		 // Three cases. With no model, a new one is built from the login data. If the cached model
		 // belongs to the same userId, only token and eduToken are refreshed, so the rest of the
		 // cached state is kept. For a different user, the model is replaced entirely.
		 if (model == null) {
			 MTApplication.setModel(new IMModelImpl(userId, token, platformData));
		 }else {
			 //登录成功的userId和缓存中的一致时只更新token
			 if(model.getUserId().equals(userId)){ 
				 model.setToken(token);
					String eduToken = JSONObject.parseObject(platformData).getString("eduToken");
					model.setEduToken(eduToken);
				 MTApplication.setModel(model);
			 }else {
				 MTApplication.setModel(new IMModelImpl(userId, token, platformData));
			}
		}
		
		// The first attempt to add the alias happens right away; a failure is only printed and
		// does not stop the rest of the login flow.
		try {
			// 把用户ID作为别名添加
			PushAgent.getInstance(MTApplication.getContext()).addAlias(userId, MTRuntime.getMTSupport());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fetches the local conversation list again so the model reflects the newly logged-in user
		// before LOGIN_STATUS_SUCCESSFUL is posted.
		MTApplication.getSdkService().asyncGetLocalConversationList();
		EventBus.getDefault().post(Event.LOGIN_STATUS_SUCCESSFUL);
		
		// The failure, timeout, auto-login-failure and logout handlers clear this in-progress flag
		// as well, so every login outcome handled here resets it.
		LoginBiz.isLogining = false;//已经登陆完成了
		LogUtils.LOGI(TAG, "PUSH AGENT add ALIAS:" + userId);
		// 注册回调里再次添加别名
		PushAgent.getInstance(MTApplication.getContext()).enable(new IUmengRegisterCallback() {
			@Override public void onRegistered(final String s) {
				TaskUtil.execute(new Runnable() {
					@Override
					public void run() {
						LogUtils.LOGI(TAG, "onRegistered:" + s);
						try {
							// 把用户ID作为别名添加
							boolean alia = PushAgent.getInstance(MTApplication.getContext())
							.addAlias(userId, MTRuntime.getMTSupport());
							// The result of addAlias is only logged when it returns true; a false
							// result is neither logged nor retried.
							if(alia){
								LogUtils.LOGI(TAG, " onRegistered alia:" + alia);
							}
						} catch (Exception e) {
							logger.error("add alias to umeng error", e);
						}

					}
				});
			}
		});
	}

	/**
	 * Every failure clears both tokens and stores the code in the model, but only two codes post
	 * an event; any other code, for example 30000, is only recorded for other code to read through
	 * the model.
	 */
	@Override
	public void onLoginFailed(int code) throws RemoteException {
		//首先消除token的数据
		MTApplication.getModel().setToken("");
		MTApplication.getModel().setEduToken("");
		MTApplication.getModel().setLoginFailCode(code);
		LoginBiz.isLogining = false;
		// 10001 maps to the general login-failure event; 20005 is handled separately and posts
		// STUDENT_INFO_DELETE.
		if (code == 10001) {
			EventBus.getDefault().post(Event.LOGIN_STATUS_FAIL);
		} else if (code == 20005) {//如果是已删账号登录
			EventBus.getDefault().post(Event.STUDENT_INFO_DELETE);
		}
	}

	@Override
	protected void onKickout(String userId, Messages.Equipment equipment) throws RemoteException {
		// The persisted login state and, just below, the in-memory login state and push alias are
		// cleared at once, before the user answers the dialog; the tokens are cleared only when OK
		// is clicked.
		PreferencesUtils.putBoolean("loginState", false, PreferencesUtils.PREFERENCE_LOGIN);
		// The OK handler reads this field when clicked, not when the dialog is created, so it
		// targets whichever activity the most recent dialog-showing handler stored.
		activity = ActivityManager.getInstance().getLastActivity();
		AlertUtil.alertOk(activity, activity.getString(R.string.the_other_one_device_login), false, new AlertUtil.AlertCallback() {
			@Override public void onOKClicked() {
				MTApplication.getModel().setEduToken("");
				MTApplication.getModel().setToken("");
				// When the top screen is the app-update screen, the handler posts an event and
				// does not navigate, so that screen stays open; any other screen is replaced by
				// LoginActivity and finished.
				if(SDKCallback.this.activity instanceof UpdateAppActivity){
					EventBus.getDefault().post(Event.CONTINUE_TO_UPGRADE_AND_LATER_KICK_OUT);
				}else{
					Intent intent = new Intent();
					intent.setClass(SDKCallback.this.activity, LoginActivity.class);
					SDKCallback.this.activity.startActivity(intent);
					SDKCallback.this.activity.finish();
				}
			}
			@Override public void onCancelClicked() {}
	});
		MTApplication.setLoginState(false);
		try {
			// 移除别名
			PushAgent.getInstance(MTApplication.getContext()).removeAlias(userId, MTRuntime.getMTSupport());
		} catch (Exception e) {
			logger.error("remove alias to umeng error", e);
		}
	}

	@Override
	protected void onAutoLoginFailed() throws RemoteException {
		LoginBiz.isLogining = false;
		// Guard so that, once the user has confirmed this dialog, later auto-login failures do not
		// clear the session again or show another dialog.
		if (!autoLoginFailed) {
			// Unlike onKickout, this path clears the tokens and login state before showing the
			// dialog, so the session is gone even if the dialog is never answered.
			MTApplication.getModel().setEduToken("");
			MTApplication.getModel().setToken("");
			PreferencesUtils.putBoolean("loginState", false, PreferencesUtils.PREFERENCE_LOGIN);
			MTApplication.setLoginState(false);
			activity = ActivityManager.getInstance().getLastActivity();
			// The activity used in the OK handler below is the same shared field, read when the
			// button is clicked.
			AlertUtil.alertOk(activity, activity.getString(R.string.service_reconnect_fail_login_again), false, new AlertUtil.AlertCallback() {
				@Override public void onOKClicked() {
					autoLoginFailed = true;
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
				@Override public void onCancelClicked() {

				}
			});
		}
	}
	
	@Override
	public void onDeleteAccountSuccessful() throws RemoteException {
		EventBus.getDefault().post(Event.ACCOUNT_DELETE);
	}

	/**
	 * Shared by every handler that shows a dialog; each one overwrites it with ActivityManager's
	 * last activity just before showing its alert.
	 */
	private Activity activity;
	/**
	 * Log tag used with LogUtils in the login handlers.
	 */
	private static String TAG = SDKCallback.class.getSimpleName();

	@Override
	public void onOperationTimeout(Operation operation, String description) throws RemoteException {
		// Only the LOGIN operation is handled: it clears the in-progress flag, records -1 as the
		// failure code and posts LOGIN_TIME_OUT. Timeouts of any other operation are ignored.
		switch (operation) {
			case LOGIN:
				LoginBiz.isLogining = false;
				MTApplication.getModel().setLoginFailCode(-1);
				EventBus.getDefault().post(Event.LOGIN_TIME_OUT);
				break;
		}
	}

	@Override
	public void onUsersPoolChanged(List<UserBase> data) throws RemoteException {
		//缓存用户信息
		 IMModel model = MTApplication.getModel();
		 if (model != null) {
		 	// Collections.synchronizedList wraps the list passed in rather than copying it, so
		 	// other threads stay synchronized only if they go through the wrapper the model
		 	// stores.
		 	model.getMTModel().setUsers(Collections.synchronizedList(data));
		 }
	}

	@Override
	public void onFriendGroupsChanged(FriendGroups data) throws RemoteException {
		//如果服务器上的好友有修改...
		 IMModel model = MTApplication.getModel();
		 if (model != null) {
		 	// FRIEND_GROUPS_CHANGED is posted only when a model existed to receive the new groups.
		 	model.getMTModel().setFriendGroups(data);
		 	//通知上层好友组数据源改变
			EventBus.getDefault().post(Event.FRIEND_GROUPS_CHANGED);
		 }
	}

	@Override
	public void onFriendUserInfoChanged(UserBase data) throws RemoteException {
		//更新好友数据源
		 IMModel model = MTApplication.getModel();
		 if (model != null) {
		 	model.getMTModel().addOrUpdateUserBase(data, true);
		 	EventBus.getDefault().post(Event.FRIEND_INFO_CHANGED);//如果好友的数据有变化重新更新数据源
		 }
	}

	@Override
	public void onLocalConversationList(List<ConversationData> data) throws RemoteException {
		IMModel model = MTApplication.getModel();
		 if (model != null) {
		 	 // The whole list is handed to the model and no event is posted from here.
		 	 model.addConversationList(data);
		 }
	}

	@Override
	public void onLocalConversation(ConversationData data) throws RemoteException {
		IMModel model = MTApplication.getModel();
		 if (model != null) {
		 	 model.addConversation(data);
		 	 // System conversations are stored twice: once as an ordinary conversation and once as
		 	 // a new system message.
		 	 if (data.isSystem()) {
				 model.addNewSystemMessage(data);
			 }
		 }

	}

	@Override
	public void onHistoryMessageSyncComplete(Messages.RecentContactType recentContactType, String contactId) throws RemoteException {
		//历史消息同步完成后拉取会话列表
		MTApplication.getSdkService().asyncGetLocalConversationList();
	}

	@Override
	public void onLocalConversationMessageList(Messages.RecentContactType recentContactType, String contactId, List<MessageData> data) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			// The message list is stored under its contact type and contact id, so each
			// conversation keeps its own list.
			model.setConversationMessageList(recentContactType,contactId,data);
		}
	}

	@Override
	public void onMessage(String userId, MessageData data) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			// The contact type is read from the message as a number, cast to int and mapped
			// through valueOf; the conversation key is the message's own contact id.
			model.addNewChatMessage(Messages.RecentContactType.valueOf((int) data.getContactType()), data.getContactId(), data);
		}
		
	}

	@Override
	public void onMessageSync(String userId, Messages.Equipment equipment, MessageData data)
			throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			// Messages synced from another of the user's devices are always filed as a PERSON
			// conversation keyed by the userId argument, whatever the message says about its
			// contact.
			model.addNewChatMessage(Messages.RecentContactType.PERSON, userId, data);
		}
	}

	@Override
	public void onMessageExt(String userId, MessageData data) throws RemoteException {
		Log.i("refresh", "onMessageExt");
		// Extension messages are routed by type to the private handlers at the end of the class;
		// WORK, NOTICE and COURSE are handled and any other type is ignored.
		if (data.getMsgType() == Messages.MessageType.WORK) {
			//作业
			onWork(data);
		} else if (data.getMsgType() == Messages.MessageType.NOTICE) {
			//通知
			onNotice(data);
		} else if (data.getMsgType() == Messages.MessageType.COURSE) {
			onCourse(data);
		}
	}
	
	@Override
	public void onLogoutSuccessful(final String userId) throws RemoteException {
		LoginBiz.isLogining = false;
		// The tokens are cleared right after LOGOUT_SUCCESSFUL is posted; the alias removal is
		// handed to TaskUtil.execute instead of running inline.
		EventBus.getDefault().post(Event.LOGOUT_SUCCESSFUL);
		MTApplication.getModel().setToken("");
		MTApplication.getModel().setEduToken("");
		TaskUtil.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// 移除别名
					PushAgent.getInstance(MTApplication.getContext()).removeAlias(userId, MTRuntime.getMTSupport());
				} catch (Exception e) {
					logger.error("remove alias to umeng error", e);
				}
			}
		});
	}

	@Override
	protected void onMyInfoChanged(UserBase userBase) throws RemoteException {
		IMModel model = MTApplication.getModel();
		 if (model != null) {
			 model.setAccount(userBase);
			 // The account is saved as JSON in the LOGIN_INFO disk cache, keyed by the hashCode of
			 // SettingsMySelfBiz.cacheUserBase. The signature and head handlers use the same key,
			 // so all three overwrite one entry.
			 KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()), JSONObject.toJSONString(MTApplication.getModel().getAccount()));
		 }
		 // MYINFOCHANED is posted even when the model is null and nothing was updated.
		 EventBus.getDefault().post(Event.MYINFOCHANED);
	}

	
	@Override
	protected void onMySignatureChanged(String newSignature)
			throws RemoteException {
		//更新签名
		MTApplication.getModel().getAccount().setUserSignature(newSignature);;
		UserBase account = MTApplication.getModel().getAccount();
		KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()), JSONObject.toJSON(account).toString());
		EventBus.getDefault().post(Event.UPDATE_AUTOGRAPH);

	}

	/**
	 * Empty override: status changes reach this class but are ignored, like the other empty
	 * overrides below.
	 */
	@Override
	protected void onStatusChanged(String userId, Messages.Equipment equipment,
			Messages.Status status) throws RemoteException {
	}


	@Override
	protected void onUsersStatusChanged(List<UserStatusData> userStatusDataList) throws RemoteException {
	}

	@Override
	protected void onCleanAccountsSuccessful() throws RemoteException {

	}

	@Override
	protected void onMyStatusChanged(Messages.Status status) throws RemoteException {

	}

	@Override
	protected void onMyEquipmentStatusChanged(Messages.Equipment equipment, Messages.Status status) throws RemoteException {

	}

	@Override
	protected void onFriendSignatureChanged(String userId, String newSignature) throws RemoteException {

	}

	@Override
	protected void onMyNickNameChanged(String newNickName) throws RemoteException {
		// The nickname is changed only in memory: it is not written to the disk cache and no event
		// is posted, unlike the signature and head handlers.
		MTApplication.getModel().getAccount().setUserNickName(newNickName);//更新个人昵称
	}

	@Override
	protected void onFriendNickNameChanged(String userId, String newNickName) throws RemoteException {
	}

	@Override
	protected void onMyHeadChanged(Messages.HeadType headType, String userHeadId) throws RemoteException {
		// The head type and id are changed on the live account object, then the whole account is
		// written to the shared LOGIN_INFO entry before UPDATE_HEAD is posted.
		UserBase ub = MTApplication.getModel().getAccount();
		 ub.setUserHeadType(headType);;
		 ub.setUserHeadId(userHeadId);//更新Account
		KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()), JSONObject.toJSONString(ub));
		EventBus.getDefault().post(Event.UPDATE_HEAD);
	}

	@Override
	protected void onFriendHeadChanged(String userId, Messages.HeadType headType, String userHeadId) throws RemoteException {
	}

	@Override
	protected void onSettingChanged(UserSettingData userSettingData) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			model.setUserSettingData(userSettingData);
		}
	}

	@Override
	protected void onUpdateFriendNoDisturbChanged(String userId, Messages.Enable enable) throws RemoteException {

	}

	@Override
	protected void onLocalExtMessageList(String userId, Messages.MessageType messageType, List<MessageData> messages) throws RemoteException {

	}

	@Override
	protected void onLocalConversationMessageListOnFetching(Messages.RecentContactType recentContactType, String contactId) throws RemoteException {
		
	}

	@Override
	protected void onMessageBindingUploadTask(String localMessageId, long taskId) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			// Links a locally created message id to an upload task id; onTaskComplete and
			// onTaskFailure remove the link by task id.
			model.bindMessageUploadTask(localMessageId,taskId);
		}
	}

	@Override
	protected void onMessageSendFail(String contactId, int recentContactType, String localMessageId) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			// The numeric contact type is mapped through valueOf, and the message found by contact
			// and local id is marked SEND_FAIL; onMessageSendSuccessful does the same with
			// SEND_SUCCESSFUL.
			model.chatMessageStatusChanged(Messages.RecentContactType.valueOf(recentContactType),contactId,localMessageId,AbstractMessageData.Status.SEND_FAIL);
		}
	}

	@Override
	protected void onMessageSendSuccessful(String contactId, int recentContactType,
			String localMessageId) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			model.chatMessageStatusChanged(Messages.RecentContactType.valueOf(recentContactType),contactId,localMessageId,AbstractMessageData.Status.SEND_SUCCESSFUL);
		}
	}

	@Override
	protected void onKeyboardInputMessage(String fromUserId) throws RemoteException {
		
	}

	@Override
	protected void onTaskProcessing(long taskId, long total, long complete) throws RemoteException {
		
	}

	@Override
	protected void onTaskComplete(long taskId) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			// Completion and failure are handled the same way: the task binding is removed, so a
			// finished task no longer maps to its message in either case.
			model.unbindTask(taskId);
		}
	}

	@Override
	protected void onTaskFailure(long taskId) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			model.unbindTask(taskId);
		}
	}

	@Override
	protected void onAddFriendSucceededToSrcNotify(AddFriendSucceededToSrcNotify addFriendSucceededToSrcNotifyParam)
			throws RemoteException {
		 //添加好友成功
		List<FriendGroup> listGroups = MTApplication.getModel().getFriendGroups().getFriendGroups();
		String addFriendGroupId = (String) MTApplication.getModel().getFriendGroup(addFriendSucceededToSrcNotifyParam.getTargetFriendUserId());
		for (int i = 0; i < listGroups.size(); i++) {
			String sysFriendGroupId = listGroups.get(i).getFriendGroupId();
			// The loop does not stop at the first match, so every group with an equal id receives
			// the friend.
			if (sysFriendGroupId.equals(addFriendGroupId)) {
				FriendBase friendBase = new FriendBase();
				friendBase.setFriendGroupId(addFriendGroupId);
				friendBase.setFriendUserId(addFriendSucceededToSrcNotifyParam.getTargetFriendUserId());
				listGroups.get(i).addFriend(friendBase);
			}
		}
		activity = ActivityManager.getInstance().getLastActivity();
		AlertUtil.alertOk(activity, activity.getString(R.string.add_friend_success), new AlertUtil.AlertCallback() {
			@Override public void onOKClicked() {}
			@Override public void onCancelClicked() {}
		});
	}

	@Override
	protected void onAddFriendFailNotify(AddFriendFailNotify addFriendFailNotifyParam) throws RemoteException {//加好友失败的回调
		// Shows a fixed failure message; the contents of the notify object are not used.
		activity = ActivityManager.getInstance().getLastActivity();
		AlertUtil.alertOk(activity, activity.getString(R.string.add_friend_fail), new AlertUtil.AlertCallback() {
			@Override public void onOKClicked() {}
			@Override public void onCancelClicked() {}
		});

	}

	@Override
	protected void onAddFriendFailUnknownNotify(String targetUserId) throws RemoteException {

	}

	@Override
	protected void onAddFriendSucceededToTargetNotify(AddAndAgreeFriendSucceededToTargetNotify addAndAgreeFriendSucceededToTargetNotifyParam) throws RemoteException {

	}

	@Override
	protected void onFriendRuleNotify(String targetUserId,Messages.ValidateRule validateRule) throws RemoteException {
		AddFriendRule rule = new AddFriendRule();
		rule.setTargetUserId(targetUserId);
		rule.setValidateRule(validateRule);
		// The rule is posted as an AddFriendRule object rather than an Event constant, so it
		// reaches subscribers that accept that type.
		EventBus.getDefault().post(rule);
	}

	@Override
	protected void onFriendDeleteSuccessful(String s) throws RemoteException {

	}

	@Override
	protected void onSetGroupRuleSuccessful(GroupRuleData data) throws RemoteException {

	}

	@Override
	protected void onGetGroupRuleSuccessful(GroupRuleData data) throws RemoteException {

	}

	@Override
	protected void onGetGroupUserRuleSuccessful(GroupUserRuleData data) throws RemoteException {
	}

	@Override
	protected void onGroupsChanged(MTGroups groups) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			// The whole group set is replaced in the model; the single-group and group-user
			// handlers below pass individual changes to the model.
			model.setGroups(groups);;
		}

	}

	@Override
	protected void onGroupChanged(MTGroup group) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			model.onGroupChanged(group);;
		}

	}

	@Override
	protected void onGroupUserChanged(MTGroupUser groupUser) throws RemoteException {
		IMModel model = MTApplication.getModel();
		if (model != null) {
			model.onGroupUserChanged(groupUser);;
		}

	}

	@Override
	protected void onUpdateGroupNickNameSettingSuccessful(String groupId, String userId, Messages.Enable setting) throws RemoteException {

	}

	@Override
	protected void onUpdateGroupRemarkSuccessful(String groupId) throws RemoteException {

	}

	@Override
	protected void onGroupNickNameChanged(String groupId, String userId, String newGroupNickName) throws RemoteException {

	}

	@Override
	protected void onGroupUserSettingChanged(GroupSettingData settings) throws RemoteException {

	}

	@Override
	protected void onUserExitGroup(String groupId, String userId) throws RemoteException {

	}

	@Override
	protected void onGroupUserDeleted(String groupId, List<String> userIds) throws RemoteException {

	}

	@Override
	protected void onGroupDisabled(String groupId) throws RemoteException {

	}

	@Override
	protected void onGroupUserTypeChanged(String groupId, List<String> userIds, Messages.UserType userType) throws RemoteException {

	}

	@Override
	protected void onGroupUserInviteAgreedToAdmin(AgreeInviteUserJoinGroupSucceededNotify notify) throws RemoteException {

	}

	@Override
	protected void onGroupUserDeletedToAdmin(DeletedFromGroupToAdminNotify notify) throws RemoteException {

	}

	@Override
	protected void onGroupUserDeletedToTarget(DeletedFromGroupToTargetNotify notify) throws RemoteException {

	}

	@Override
	protected void onGroupUserExit(ExitGroupNotify notify) throws RemoteException {

	}

	@Override
	protected void onGroupUserInviteSucceededToAdmin(InviteUserJoinGroupSucceededToAdminNotify notify) throws RemoteException {

	}

	@Override
	protected void onGroupUserInviteSucceededToTarget(InviteUserJoinGroupSucceededToTargetNotify notify) throws RemoteException {

	}

	@Override
	protected void onJoinGroupSuccessful(String groupId, String groupName) throws RemoteException {

	}

	@Override
	protected void onJoinGroupProcessed(JoinGroupProcessedNotify notify) throws RemoteException {

	}

	@Override
	protected void onJoinGroupAgreed(AgreeJoinGroupNotify notify) throws RemoteException {

	}

	@Override
	protected void onJoinGroupDisagreed(DisagreeJoinGroupNotify disagreeJoinGroupNotify) throws RemoteException {

	}

	// -------------------------------------------群-----------------------
	// -------------------------------------------聊天室----------------------
	@Override
	protected void onDiscussionsChanged(MTGroups discussions) throws RemoteException {
		IMModel model = MTApplication.getModel();
		 if (model != null) {
			 // Discussions are stored like groups: the whole set is replaced here, and single
			 // changes go to the model through the two handlers below.
			 model.setDiscussions(discussions);
		 }
	}

	@Override
	protected void onDiscussionChanged(MTGroup data) throws RemoteException {
		IMModel model = MTApplication.getModel();
		 if (model != null) {
			 model.onDiscussionChanged(data);;
		 }

	}

	@Override
	protected void onDiscussionUserChanged(MTGroupUser data) throws RemoteException {
		IMModel model = MTApplication.getModel();
		 if (model != null) {
			 model.onDiscussionUserChanged(data);
		 }

	}

	@Override
	protected void onDiscussionExpired(String discussionId) throws RemoteException {

	}

	@Override
	protected void onDiscussionUserExit(String discussionId, String userId) throws RemoteException {
		
	}

	@Override
	protected void onDiscussionExitSuccessful(String discussionId) throws RemoteException {
		
	}

	@Override
	protected void onDiscussionUserSettingChanged(GroupSettingData settings) throws RemoteException {
		
	}

	@Override
	protected void onDiscussionNameChanged(String discussionId, String name) throws RemoteException {
		
	}
	// -------------------------------------------聊天室----------------------

	@Override
	protected void onGroupUserInviteDisagreedToAdmin(DisagreeInviteUserJoinGroupNotify notify) throws RemoteException {
		
	}

	@Override
	protected void onDeleteFriendGroupSuccessful(String friendGroupId) throws RemoteException {
		
	}

	@Override
	protected void onPullLog(String logId) {
		Log.d("pullLog", "logId="+logId);
		// The log id is stored in the model before UPLOAD_USER_LOG is posted, so subscribers can
		// read it from there when they handle the event.
		MTApplication.getModel().setPullLogId(logId);
		EventBus.getDefault().post(Event.UPLOAD_USER_LOG);
	}

	@Override
	protected void onStudentInfoChange() {
		// Forwards the SDK notice as an event; no model data is touched here.
		EventBus.getDefault().post(Event.STUDENT_INFO_CHANGE);
	}
	@Override
	protected void onSystemNotify(String json) {
		try {
			// The JSON is mapped onto a Transmission; a notice is processed only when both its
			// notice type and its meta are present, and anything else is dropped silently.
			Transmission transmission = JSONObject.parseObject(json, Transmission.class);
			if (transmission != null && transmission.getNoticeType() != null && transmission.getMeta() != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("System notify:" + transmission.toString());
				}
				// The notice type selects a SystemNoticeType, whose processor handles the meta
				// payload; an exception from parsing or processing is caught below and logged.
				SystemNoticeType.parse(transmission.getNoticeType()).getProcessor().processMeta(transmission.getMeta());
			}
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.warn("exception occur when parsing System notify. ");
			}
		}
	}
	/**
	 * process message of type of homework
	 * @param data
	 * @Method: onWork
	 */
	private void onWork(MessageData data) {
		Log.i("refresh", "messagedata");
		// The server meta of the message is parsed as a NewTask and passed on with the message
		// text to build the homework notification.
		NotificationBiz.setNotificationWork(JSONObject.parseObject(data.getMsgMeta().getServerMeta(), NewTask.class), data.getMsg());
	}

	/**
	 * process message of type of notice
	 * @param data
	 * @Method: onNotice
	 */
	private void onNotice(MessageData data) {
		// Same parsing as onWork, but the result goes to the notice notification.
		NotificationBiz.setNotificationNotice(JSONObject.parseObject(data.getMsgMeta().getServerMeta(), NewTask.class), data.getMsg());
	}

	/**
	 * 同步学生的course是否更新过
	 * @Method: onCourse
	 */
	private void onCourse(MessageData data) {
		String metaStr = data.getMsgMeta().getServerMeta();
		// endTime is read from the server meta outside the try, so only exceptions thrown by
		// dealLocalUpdateSignByServerTime are caught and printed.
		long endTime = JSONObject.parseObject(metaStr).getLong("endTime");
		try {
			CourseNewUpdateBiz.dealLocalUpdateSignByServerTime(endTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

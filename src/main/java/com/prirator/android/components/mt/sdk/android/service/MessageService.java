package com.prirator.android.components.mt.sdk.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.ContextHolder;
import com.prirator.android.components.mt.sdk.android.db.impl.DefaultAccountService;
import com.alibaba.fastjson.JSON;
import com.prirator.android.components.mt.sdk.android.receiver.ConnectivityReceiver;
import com.prirator.android.components.mt.sdk.android.receiver.LaunchReceiver;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MTModel;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAnswer;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendFailNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendSucceededToSrcNotify;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.LoginProcessor;
import com.prirator.android.components.mt.sdk.android.service.processor.remote.SendMessageProcessor;
import com.prirator.android.components.mt.sdk.communicate.Communication;
import com.prirator.android.components.mt.sdk.core.net.MTConnection;
import com.prirator.android.components.mt.sdk.util.NTPTime;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.tm.components.oneway.net.ConnectHandler;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * <p>SDK服务</p>
 * What the app calls (async* / sync*), and the SDK's side of the long connection. It is the binder that
 * MTCoreService returns; the app and the SDK share a process, so the app holds this object itself. Everything from
 * the connection is handled on one dispatch thread, in order; answers reach the app through the callback the app
 * has set (setBizInvokeCallback).
 */
public class MessageService extends Binder implements MTConnection.Listener, ConnectHandler {

    private static final String TAG = "mt-service";

    /** what a picture message's text is */
    private static final String IMAGE_PLACEHOLDER = "/:b0";

    /** how long syncGetNtpTime waits for the server's clock when it has never been learnt, ms */
    private static final long NTP_WAIT = 3000;

    private static MessageService instance;

    private static class PendingOperation {
        final Operation operation;
        final String originalData;
        ScheduledFuture<?> timer;

        PendingOperation(Operation operation, String originalData) {
            this.operation = operation;
            this.originalData = originalData;
        }
    }

    private final Context context;
    private final SessionManager sessionManager = new SessionManager();
    private final MTConnection connection;
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "mt-dispatch");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, AbstractProcessor<?, ?, Messages.Packet>> requests =
            new ConcurrentHashMap<String, AbstractProcessor<?, ?, Messages.Packet>>();
    private final Map<String, PendingOperation> operations = new ConcurrentHashMap<String, PendingOperation>();
    private final Object configurationLock = new Object();

    private volatile AbstractBizInvokeCallbackAdapter bizInvokeCallback;
    /** connected and the server's clock known on this connection */
    private volatile boolean configured;

    private MessageService(Context context) {
        this.context = context;
        this.connection = new MTConnection(this, this);
    }

    /**
     * The SDK of this process, started on first use. A different application context (a new test application)
     * replaces the old instance.
     */
    public static synchronized MessageService getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null && instance.context != app) {
            shutdown();
        }
        if (instance == null) {
            instance = new MessageService(app);
            instance.start();
        }
        return instance;
    }

    /**
     * Stops the SDK of this process: closes the connection and unregisters its receivers.
     */
    public static synchronized void shutdown() {
        if (instance == null) {
            return;
        }
        instance.connection.close();
        try {
            instance.context.unregisterReceiver(ConnectivityReceiver.getInstance(instance.connection));
            instance.context.unregisterReceiver(LaunchReceiver.getInstance());
        } catch (IllegalArgumentException ignore) {
            // not registered
        }
        instance.dispatcher.shutdown();
        if (ContextHolder.getMessageService() == instance) {
            ContextHolder.setMessageService(null);
        }
        instance = null;
    }

    private void start() {
        ContextHolder.setContext(context);
        ContextHolder.setMessageService(this);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            MTRuntime.setNetWork(ConnectivityReceiver.getNetwork(cm));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(ConnectivityReceiver.getInstance(connection), ConnectivityReceiver.getFilters(), Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(LaunchReceiver.getInstance(), LaunchReceiver.getFilters(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(ConnectivityReceiver.getInstance(connection), ConnectivityReceiver.getFilters());
            context.registerReceiver(LaunchReceiver.getInstance(), LaunchReceiver.getFilters());
        }
        connection.connect();
    }

    // ------------------------------------------------------------------ for the app

    public AbstractBizInvokeCallbackAdapter getBizInvokeCallback() {
        return bizInvokeCallback;
    }

    /**
     * Sets where the SDK reports to. If the connection is already configured, the callback hears so at once.
     */
    public void setBizInvokeCallback(final AbstractBizInvokeCallbackAdapter callback) {
        this.bizInvokeCallback = callback;
        if (callback != null && configured) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.privateNetworkChanged(MTRuntime.getNetwork().name());
                        callback.privateConfigurationComplete();
                    } catch (RemoteException e) {
                        Log.w(TAG, "app callback failed", e);
                    }
                }
            });
        }
    }

    /**
     * Logs in with the JSON of a LoginData.
     */
    public void asyncLogin(String loginData) throws RemoteException {
        CMD.LOGIN.getProcessor().request(loginData);
    }

    public void asyncLogout() throws RemoteException {
        CMD.LOGOUT.getProcessor().request(null);
    }

    /**
     * The server's clock. If it has never been learnt, waits up to 3 s for the connection to learn it, and throws
     * RemoteException if it does not.
     */
    public long syncGetNtpTime() throws RemoteException {
        if (NTPTime.isSynced()) {
            return NTPTime.now();
        }
        connection.onNetWorkActive();
        long end = System.currentTimeMillis() + NTP_WAIT;
        synchronized (configurationLock) {
            while (!NTPTime.isSynced()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RemoteException("the server's time is not known yet");
                }
                try {
                    configurationLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RemoteException("interrupted");
                }
            }
        }
        return NTPTime.now();
    }

    public void asyncGetSysNty() throws RemoteException {
        CMD.REQ_GET_SYS_NTY.getProcessor().request(null);
    }

    public void asyncGetLocalConversationList() throws RemoteException {
        CMD.LOCAL_GET_CONVERSATION_LIST.getProcessor().request(null);
    }

    public void asyncUpdateMySignature(String signature) throws RemoteException {
        CMD.UPDATE_SIGNATURE.getProcessor().request(signature);
    }

    /**
     * Whether the user is logged in on the connection. When not, the SDK logs in again by itself if it can: the
     * session was online before the connection dropped, or a login is remembered from an earlier run and the last
     * status has been cleared.
     */
    public boolean syncUserStatus() throws RemoteException {
        if (sessionManager.isAuthenticated()) {
            return true;
        }
        SessionManager.UserStatus status = sessionManager.getStatus();
        if (status == SessionManager.UserStatus.ONLINE) {
            if (configured) {
                autoLogin(sessionManager.getLoginJson());
            } else {
                connection.onNetWorkActive();
            }
        } else if (status == SessionManager.UserStatus.NONE) {
            String remembered = DefaultAccountService.getInstance().getRememberedLogin();
            if (remembered.length() > 0 && configured) {
                autoLogin(remembered);
            }
        }
        return false;
    }

    /**
     * Forgets how the last session ended (failed, kicked out, logged out), so that an automatic login may follow
     * again. A session that is online or logging in is left alone.
     */
    public void syncClearUserStatus() throws RemoteException {
        SessionManager.UserStatus status = sessionManager.getStatus();
        if (status != SessionManager.UserStatus.ONLINE && status != SessionManager.UserStatus.LOGGING_IN) {
            sessionManager.setStatus(SessionManager.UserStatus.NONE);
        }
    }

    /**
     * Sends a chat message (JSON of a MessageData); see SendMessageProcessor.
     */
    public void asyncSendMessage(String message) throws RemoteException {
        CMD.SEND_MESSAGE.getProcessor().request(message);
    }

    /**
     * Up to limit messages of the conversation older than before, from the device, to
     * onLocalConversationMessageList (oldest first).
     */
    public void asyncGetLocalConversationMessageList(final String type, final String contactId, final long before, final int limit)
            throws RemoteException {
        dispatch(new Runnable() {
            @Override
            public void run() {
                Messages.RecentContactType contactType = Messages.RecentContactType.valueOf(type);
                String list = JSON.toJSONString(sessionManager.messagesBefore(contactType, contactId, before, limit));
                try {
                    if (bizInvokeCallback != null) {
                        bizInvokeCallback.privateLocalConversationMessageList(type, contactId, list);
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "app callback failed", e);
                }
            }
        });
    }

    /**
     * Fetches a group conversation's messages from the server (JSON of a FetchData).
     */
    public void asyncFetchGroupMessages(String fetchData) throws RemoteException {
        CMD.REQ_FETCH_GROUP_MESSAGE.getProcessor().request(fetchData);
    }

    /**
     * The user has the conversation open: its messages, and those that come while it stays open, are read.
     */
    public void asyncActiveConversation(String type, String contactId) throws RemoteException {
        sessionManager.setActiveConversation(SessionManager.conversationKey(Messages.RecentContactType.valueOf(type), contactId));
    }

    public void asyncInActiveConversation(String type, String contactId) throws RemoteException {
        if (SessionManager.conversationKey(Messages.RecentContactType.valueOf(type), contactId).equals(sessionManager.getActiveConversation())) {
            sessionManager.setActiveConversation(null);
        }
    }

    /**
     * Changes the user's setting of a conversation (JSON of a ConversationSetting) on the server.
     */
    public void asyncUpdateConversationSetting(String setting) throws RemoteException {
        CMD.REQ_CONVERSATION_SETTING.getProcessor().request(setting);
    }

    /**
     * Asks the server to add a friend (JSON of an AddFriendAction).
     */
    public void asyncAddFriend(String action) throws RemoteException {
        CMD.REQ_ADD_FRIEND.getProcessor().request(action);
    }

    /**
     * Answers a friend request (JSON of an AddFriendAnswer).
     */
    public void asyncAddFriendAnswer(String answer) throws RemoteException {
        CMD.REQ_ADD_FRIEND_ANSWER.getProcessor().request(answer);
    }

    /**
     * Sets on the server whether a friend's messages may disturb the user (enable: a Messages.Enable name).
     */
    public void asyncUpdateFriendNoDisturb(String friendId, String enable) throws RemoteException {
        com.alibaba.fastjson.JSONObject setting = new com.alibaba.fastjson.JSONObject();
        setting.put("friendId", friendId);
        setting.put("enable", enable);
        CMD.REQ_FRIEND_NO_DISTURB.getProcessor().request(setting.toJSONString());
    }

    /**
     * Keeps the app's extension of the user's profile (JSON) on the device.
     */
    public void asyncUpdateLocalUserExt(String ext) throws RemoteException {
        sessionManager.setLocalUserExt(ext);
    }

    /**
     * Changes the user's settings (JSON of a UserSettingData: how others may add the user as a friend or to a
     * group) on the server; see UserRequestProcessor.
     */
    public void asyncUpdateUserSetting(String setting) throws RemoteException {
        CMD.REQ_UPDATE_USER_SETTING.getProcessor().request(setting);
    }

    /**
     * Deletes the messages of a type (JSON of a Messages.MessageType, e.g. notices or homework) kept on the device.
     */
    public void asyncDeleteLocalExtMessage(String msgType) throws RemoteException {
        final Messages.MessageType type = JSON.parseObject(msgType, Messages.MessageType.class);
        dispatch(new Runnable() {
            @Override
            public void run() {
                sessionManager.deleteMessages(type);
            }
        });
    }

    /**
     * The user's account (JSON of a UserBase) has changed, e.g. its login name: the device's copy of it, the
     * session's login request and the login remembered for automatic logins follow.
     */
    public void syncUpdateAccount(String account) throws RemoteException {
        UserBase user = JSON.parseObject(account, UserBase.class);
        MTModel current = sessionManager.getCurrent();
        if (current != null) {
            current.addOrUpdateUserBase(user, true);
        }
        String oldName = sessionManager.getUsername();
        if (user.getUserName() == null || user.getUserName().equals(oldName)) {
            return;
        }
        sessionManager.rename(user.getUserName());
        String remembered = DefaultAccountService.getInstance().getRememberedLogin();
        if (remembered.length() > 0) {
            LoginData login = JSON.parseObject(remembered, LoginData.class);
            if (login.getUsername() != null && login.getUsername().equals(oldName)) {
                login.setUsername(user.getUserName());
                DefaultAccountService.getInstance().rememberLogin(JSON.toJSONString(login));
            }
        }
    }

    public String syncGetImagePlaceholder() throws RemoteException {
        return IMAGE_PLACEHOLDER;
    }

    public String syncGetHeadImageDownloadURL(String headId) throws RemoteException {
        return MTRuntime.getFileURL(headId, 1);
    }

    public String syncGetChatImageDownloadURL(String fileId) throws RemoteException {
        return MTRuntime.getFileURL(fileId, 1);
    }

    public String syncGetAudioImageDownloadURL(String fileId) throws RemoteException {
        return MTRuntime.getFileURL(fileId, 3);
    }

    // ------------------------------------------------------------------ for the processors

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public boolean send(Messages.Packet packet) {
        return connection.send(packet);
    }

    /**
     * Sends a request; the answer with its requestId goes to the processor. False without a connection.
     */
    public boolean sendRequest(Messages.Packet packet, AbstractProcessor<?, ?, Messages.Packet> processor) {
        requests.put(packet.getRequestId(), processor);
        if (!connection.send(packet)) {
            requests.remove(packet.getRequestId());
            return false;
        }
        return true;
    }

    public void addTimeout(final String key, Operation operation, String originalData) {
        PendingOperation pending = new PendingOperation(operation, originalData);
        operations.put(key, pending);
        pending.timer = TaskUtil.schedule(new Runnable() {
            @Override
            public void run() {
                timeoutNow(key);
            }
        }, operation.getDefaultTimeout(), TimeUnit.MILLISECONDS);
    }

    /**
     * True when the operation was still waiting; it waits no more.
     */
    public boolean completeOperation(String key) {
        requests.remove(key);
        PendingOperation pending = operations.remove(key);
        if (pending == null) {
            return false;
        }
        if (pending.timer != null) {
            pending.timer.cancel(false);
        }
        return true;
    }

    /**
     * Ends a waiting operation as timed out and tells the app (onOperationTimeout).
     */
    public void timeoutNow(String key) {
        requests.remove(key);
        final PendingOperation pending = operations.remove(key);
        if (pending == null) {
            return;
        }
        if (pending.timer != null) {
            pending.timer.cancel(false);
        }
        if (pending.operation == Operation.LOGIN && sessionManager.getStatus() == SessionManager.UserStatus.LOGGING_IN) {
            sessionManager.end(SessionManager.UserStatus.FAILED);
        }
        if (pending.operation == Operation.SEND_MESSAGE) {
            ((SendMessageProcessor) CMD.SEND_MESSAGE.getProcessor()).timedOut(key);
        }
        dispatch(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bizInvokeCallback != null) {
                        bizInvokeCallback.privateOperationTimeout(pending.operation.name(), pending.originalData);
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "app callback failed", e);
                }
            }
        });
    }

    /**
     * The server's clock is known: the first time on a connection, the configuration is complete, and a session
     * that was online logs in again.
     */
    public void onTimeSynced() {
        synchronized (configurationLock) {
            configurationLock.notifyAll();
        }
        if (configured) {
            return;
        }
        configured = true;
        try {
            if (bizInvokeCallback != null) {
                bizInvokeCallback.privateConfigurationComplete();
            }
        } catch (RemoteException e) {
            Log.w(TAG, "app callback failed", e);
        }
        if (sessionManager.getStatus() == SessionManager.UserStatus.ONLINE && sessionManager.getLoginJson() != null) {
            autoLogin(sessionManager.getLoginJson());
        }
    }

    private void autoLogin(String loginJson) {
        ((LoginProcessor) CMD.LOGIN.getProcessor()).login(loginJson, true);
    }

    // ------------------------------------------------------------------ from the connection

    @Override
    public void onConnected() {
        dispatch(new Runnable() {
            @Override
            public void run() {
                configured = false;
                try {
                    if (bizInvokeCallback != null) {
                        bizInvokeCallback.privateConnected();
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "app callback failed", e);
                }
                CMD.NTP.getProcessor().request(null);
            }
        });
    }

    @Override
    public void onDisconnected() {
        dispatch(new Runnable() {
            @Override
            public void run() {
                configured = false;
                sessionManager.setAuthenticated(false);
                try {
                    if (bizInvokeCallback != null) {
                        bizInvokeCallback.privateDisconnected();
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "app callback failed", e);
                }
            }
        });
    }

    @Override
    public void onPacket(final Messages.Packet packet) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (packet.hasRequestId()) {
                    AbstractProcessor<?, ?, Messages.Packet> processor = requests.remove(packet.getRequestId());
                    if (processor != null) {
                        processor.response(packet);
                    }
                } else {
                    try {
                        onPush(packet);
                    } catch (RemoteException e) {
                        Log.w(TAG, "app callback failed", e);
                    }
                }
            }
        });
    }

    /**
     * What the server sends on its own.
     */
    private void onPush(Messages.Packet packet) throws RemoteException {
        AbstractBizInvokeCallbackAdapter callback = bizInvokeCallback;
        switch (packet.getCommand()) {
            case KICKOUT:
                // Another login of the account has taken over; no automatic login follows.
                sessionManager.end(SessionManager.UserStatus.KICKED_OUT);
                DefaultAccountService.getInstance().forgetLogin();
                if (callback != null) {
                    Messages.Kickout kickout = packet.getKickout();
                    callback.privateKickout(kickout.getMessage(), kickout.hasEquipment() ? kickout.getEquipment().name() : null);
                }
                break;
            case USER_INFO:
                if (callback != null) {
                    callback.privateMyInfoChanged(LoginProcessor.userBaseJson(packet.getUser()));
                }
                break;
            case UPDATE_SIGNATURE:
                if (callback != null) {
                    callback.privateMySignatureChanged(packet.getSignature());
                }
                break;
            case HEAD_CHANGED:
                if (callback != null) {
                    callback.privateMyHeadChanged(packet.getHeadType().name(), packet.getHeadId());
                }
                break;
            case COMMUNICATE:
                if (callback != null) {
                    callback.communicate(new Communication(packet.getCommunicate().getType(), packet.getCommunicate().getContent()));
                }
                break;
            case STUDENT_INFO_CHANGE:
                if (callback != null) {
                    callback.privateStudentInfoChange();
                }
                break;
            case GET_SYS_NTY:
                // The server has new system notices: fetch them.
                asyncGetSysNty();
                break;
            case PULL_LOG:
                if (callback != null) {
                    callback.privatePullLog(packet.getContent());
                }
                break;
            case CHAT_MESSAGE:
                // A message to this user: kept with its conversation (the sender's for a person), then handed on.
                MessageData message = JSON.parseObject(packet.getContent(), MessageData.class);
                Messages.RecentContactType type = Messages.RecentContactType.forNumber((int) message.getContactType());
                ConversationData conversation = sessionManager.addMessage(type, message.getContactId(), message.getFromUserName(), message);
                if (callback != null) {
                    callback.privateLocalConversation(JSON.toJSONString(conversation));
                    callback.privateMessage(message.getFromUserId(), JSON.toJSONString(message));
                }
                break;
            case ADD_FRIEND:
                // Someone asks to be a friend: the notify goes to the system conversation.
                if (callback != null) {
                    ConversationData system = new ConversationData();
                    system.setContactId(sessionManager.getUsername());
                    system.setNotify(packet.getContent());
                    system.setTimestamp(NTPTime.now());
                    callback.privateLocalConversation(JSON.toJSONString(system));
                }
                break;
            case ADD_FRIEND_ANSWER:
                // The answer to this user's friend request.
                if (callback != null) {
                    AddFriendAnswer answer = JSON.parseObject(packet.getContent(), AddFriendAnswer.class);
                    if (answer.getAnswer() == Messages.FriendAnswer.REFUSE) {
                        callback.privateAddFriendFailNotify(JSON.toJSONString(new AddFriendFailNotify()));
                    } else {
                        AddFriendSucceededToSrcNotify notify = new AddFriendSucceededToSrcNotify();
                        notify.setTargetFriendUserId(packet.getUser().getUserId());
                        callback.privateAddFriendSucceededToSrcNotify(JSON.toJSONString(notify));
                    }
                }
                break;
            default:
                Log.d(TAG, "ignored " + packet.getCommand());
                break;
        }
    }

    private void dispatch(Runnable task) {
        try {
            dispatcher.execute(task);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            Log.d(TAG, "SDK stopped, dropped a task");
        }
    }

    // ------------------------------------------------------------------ reconnect policy

    /**
     * Reconnects go on while a network is up; without one, a few tries are made and then the connectivity receiver
     * starts again when a network comes.
     */
    @Override
    public boolean continueRetry(String host, int port, int retry) {
        return MTRuntime.getNetwork() != MTRuntime.Network.NULL || retry <= 3;
    }

    @Override
    public void onFailed(String host, int port) {
        Log.w(TAG, "gave up connecting to " + host + ":" + port);
    }

    @Override
    public void onReconnected(String host, int port) {
        Log.i(TAG, "reconnected to " + host + ":" + port);
    }
}

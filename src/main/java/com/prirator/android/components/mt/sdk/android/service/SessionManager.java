package com.prirator.android.components.mt.sdk.android.service;

import com.alibaba.fastjson.JSON;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MTModel;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's state of the current user: who is logged in, how the last login went, and what the last syncs brought.
 */
public class SessionManager {

    /**
     * NONE: nobody; LOGGING_IN: a login is on the way; ONLINE: logged in (and logged in again after a reconnect);
     * FAILED, KICKED_OUT, LOGGED_OUT: the last session ended so, and no automatic login follows until the status is
     * cleared or a new login is asked for.
     */
    public enum UserStatus {
        NONE, LOGGING_IN, ONLINE, FAILED, KICKED_OUT, LOGGED_OUT
    }

    private volatile UserStatus status = UserStatus.NONE;
    /** the login name */
    private volatile String username;
    /** the user's id on the MT server */
    private volatile String userId;
    private volatile MTModel current;
    /** the login request of the session (JSON of LoginData), used again after a reconnect */
    private volatile String loginJson;
    /** the login on the way was started by the SDK itself, not by the app */
    private volatile boolean autoLogin;
    /** whether the current connection is logged in */
    private volatile boolean authenticated;
    private volatile long lastChatTime;
    /** last list JSON the server sent, by the command that asked for it */
    private final Map<Messages.Command, String> synced = new ConcurrentHashMap<Messages.Command, String>();
    /** the user's conversations and their messages (oldest first) on this device, by conversationKey */
    private final Map<String, ConversationData> conversations = new ConcurrentHashMap<String, ConversationData>();
    private final Map<String, List<MessageData>> messages = new ConcurrentHashMap<String, List<MessageData>>();
    /** the conversation the user has open; its messages count as read */
    private volatile String activeConversation;
    /** the app's extension of the user's profile, JSON */
    private volatile String localUserExt;

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public MTModel getCurrent() {
        return current;
    }

    public String getLoginJson() {
        return loginJson;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void loggingIn(String loginJson, boolean auto) {
        this.loginJson = loginJson;
        this.autoLogin = auto;
        this.status = UserStatus.LOGGING_IN;
    }

    /**
     * A new user starts with an empty model and no synced data.
     */
    public void loggedIn(String username, String userId) {
        if (current == null || !userId.equals(this.userId)) {
            current = new MTModel(userId);
            synced.clear();
            conversations.clear();
            messages.clear();
            activeConversation = null;
            lastChatTime = 0;
        }
        this.username = username;
        this.userId = userId;
        this.authenticated = true;
        this.status = UserStatus.ONLINE;
    }

    /**
     * The session is over (logout, kick-out); the status tells how.
     */
    public void end(UserStatus how) {
        this.status = how;
        this.authenticated = false;
        this.loginJson = null;
    }

    public long getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(long lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getSynced(Messages.Command cmd) {
        return synced.get(cmd);
    }

    public void setSynced(Messages.Command cmd, String json) {
        synced.put(cmd, json);
    }

    public static String conversationKey(Messages.RecentContactType type, String contactId) {
        return type + "/" + contactId;
    }

    /**
     * Keeps a message of the conversation (a message with the same local or server id replaces the one kept) and
     * makes the newest one kept the conversation's last; a message from someone else counts as unread unless the conversation is
     * open. Returns the conversation.
     */
    public synchronized ConversationData addMessage(Messages.RecentContactType type, String contactId, String contactName, MessageData message) {
        String key = conversationKey(type, contactId);
        List<MessageData> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<MessageData>();
            messages.put(key, list);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            MessageData kept = list.get(i);
            if (sameMessage(kept, message)) {
                list.remove(i);
                break;
            }
        }
        if (!message.isRead() && (key.equals(activeConversation) || (userId != null && userId.equals(message.getFromUserId())))) {
            message.setRead(true);
        }
        list.add(message);
        Collections.sort(list, new Comparator<MessageData>() {
            @Override
            public int compare(MessageData a, MessageData b) {
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        ConversationData conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new ConversationData();
            conversation.setType(type);
            conversation.setContactId(contactId);
            conversation.setContactName(contactName);
            conversations.put(key, conversation);
        }
        conversation.setMsg(list.get(list.size() - 1));
        return conversation;
    }

    private static boolean sameMessage(MessageData a, MessageData b) {
        return (a.getLocalMessageId() != null && a.getLocalMessageId().equals(b.getLocalMessageId()))
                || (a.getSvrMsgId() != null && a.getSvrMsgId().equals(b.getSvrMsgId()));
    }

    /**
     * The message with the local id in the conversation, or null.
     */
    public synchronized MessageData findMessage(Messages.RecentContactType type, String contactId, String localMessageId) {
        List<MessageData> list = messages.get(conversationKey(type, contactId));
        if (list != null) {
            for (MessageData m : list) {
                if (localMessageId.equals(m.getLocalMessageId())) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Up to limit messages of the conversation older than before, oldest first.
     */
    public synchronized List<MessageData> messagesBefore(Messages.RecentContactType type, String contactId, long before, int limit) {
        List<MessageData> list = messages.get(conversationKey(type, contactId));
        List<MessageData> older = new ArrayList<MessageData>();
        if (list != null) {
            for (MessageData m : list) {
                if (m.getTimestamp() < before) {
                    older.add(m);
                }
            }
        }
        return older.size() > limit ? new ArrayList<MessageData>(older.subList(older.size() - limit, older.size())) : older;
    }

    /**
     * Removes the device's messages of the type (e.g. notices, homework) from every conversation; a conversation
     * left without messages goes too, another one's last message is its last one left.
     */
    public synchronized void deleteMessages(Messages.MessageType msgType) {
        for (String key : new ArrayList<String>(messages.keySet())) {
            List<MessageData> list = messages.get(key);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getMsgType() == msgType) {
                    list.remove(i);
                }
            }
            ConversationData conversation = conversations.get(key);
            if (list.isEmpty()) {
                messages.remove(key);
                conversations.remove(key);
            } else if (conversation != null) {
                conversation.setMsg(list.get(list.size() - 1));
            }
        }
    }

    /**
     * The account's login name has changed: the session and its login request use the new one.
     */
    public void rename(String newUsername) {
        String json = loginJson;
        if (json != null) {
            LoginData login = JSON.parseObject(json, LoginData.class);
            if (login.getUsername() != null && login.getUsername().equals(username)) {
                login.setUsername(newUsername);
                loginJson = JSON.toJSONString(login);
            }
        }
        username = newUsername;
    }

    public ConversationData getConversation(Messages.RecentContactType type, String contactId) {
        return conversations.get(conversationKey(type, contactId));
    }

    /**
     * Opens (key) or closes (null) a conversation; opening marks its messages read.
     */
    public synchronized void setActiveConversation(String key) {
        activeConversation = key;
        List<MessageData> list = key == null ? null : messages.get(key);
        if (list != null) {
            for (MessageData m : list) {
                m.setRead(true);
            }
        }
    }

    public String getActiveConversation() {
        return activeConversation;
    }

    public String getLocalUserExt() {
        return localUserExt;
    }

    public void setLocalUserExt(String localUserExt) {
        this.localUserExt = localUserExt;
    }
}

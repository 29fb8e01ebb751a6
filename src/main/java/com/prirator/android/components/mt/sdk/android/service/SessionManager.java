package com.prirator.android.components.mt.sdk.android.service;

import com.prirator.android.components.mt.sdk.android.service.pojo.MTModel;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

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
}

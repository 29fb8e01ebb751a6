/*
 * Sends a login packet built from LoginData JSON and turns the server's answer into session state
 * and app callbacks. login records the username and the raw JSON in pending under a fresh request
 * id, arms a timeout and sends; response takes that entry back by the answer's request id. The
 * session is told at each step: loggingIn before sending, then loggedIn or end(FAILED). Whether
 * the login was automatic is read back from the session when the answer arrives, not carried in
 * pending.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.AbstractBizInvokeCallbackAdapter;
import com.prirator.android.components.mt.sdk.android.service.CMD;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.SessionManager;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs in with a LoginData (as JSON). The app's login reports onLoginSuccessful / onLoginFailed(code) /
 * onOperationTimeout(LOGIN); a login the SDK starts itself (after a reconnect or a restart) reports a failure as
 * onAutoLoginFailed. After a success the user's profile goes to onMyInfoChanged before onLoginSuccessful, and the
 * login is remembered for the automatic login.
 */
public class LoginProcessor extends AbstractProcessor<String, Void, Messages.Packet> {

    private static final String TAG = "mt-login";

    /** login name and request JSON of each login on the way, by request id */
    private final Map<String, String[]> pending = new ConcurrentHashMap<String, String[]>();

    /**
     * The app's login.
     */
    @Override
    public Void request(String loginJson) {
        login(loginJson, false);
        return null;
    }

    /**
     * Also the entry point for the SDK's own logins, with auto true; in this method the flag goes
     * only to the session through loggingIn.
     */
    public void login(String loginJson, boolean auto) {
        LoginData data = JSON.parseObject(loginJson, LoginData.class);
        String key = IDGenerator.getLocalMessageId();
        getSessionManager().loggingIn(loginJson, auto);
        // Slot 0 is the username and slot 1 the full login JSON, later remembered for the
        // automatic login.
        pending.put(key, new String[]{data.getUsername(), loginJson});
        addTimeoutProcess(key, Operation.LOGIN, loginJson);

        Messages.LoginRequest.Builder login = Messages.LoginRequest.newBuilder()
                .setUsername(data.getUsername())
                .setPassword(data.getPassword())
                .setEquipment(Messages.Equipment.MOBILE_ANDROID)
                .setNeedIdentify(data.isNeedIdentify())
                .setNeedOverdue(data.isNeedOverdue());
        // Status and role are matched by enum name with valueOf, which throws
        // IllegalArgumentException for a name it does not know.
        if (data.getStatus() != null) {
            login.setStatus(Messages.Status.valueOf(data.getStatus()));
        }
        if (data.getRole() != null) {
            login.setRole(Messages.Role.valueOf(data.getRole()));
        }
        if (data.getDeviceInfo() != null) {
            login.setDeviceInfo(data.getDeviceInfo());
        }
        if (data.getLanguage() != null) {
            login.setLanguage(data.getLanguage());
        }
        if (data.getIdentityCode() != null) {
            login.setIdentityCode(data.getIdentityCode());
        }
        if (!send(Messages.Packet.newBuilder().setCommand(Messages.Command.LOGIN).setLogin(login), key)) {
            // No connection: the login fails now rather than at the timeout.
            Log.i(TAG, "no connection for login of " + data.getUsername());
            // The entry is removed before timeoutNow, so a late answer for this id finds nothing
            // in pending and returns.
            pending.remove(key);
            getMessageService().timeoutNow(key);
            getSessionManager().end(SessionManager.UserStatus.FAILED);
        }
    }

    @Override
    public void response(Messages.Packet response) {
        String key = response.getRequestId();
        // Removing the entry first means each request id is handled at most once, even if the
        // answer repeats.
        String[] login = pending.remove(key);
        // An answer after the timeout finds the app already told; it is dropped.
        if (login == null || !operationComplete(key)) {
            return;
        }
        SessionManager session = getSessionManager();
        // Decides below between onAutoLoginFailed and onLoginFailed.
        boolean auto = session.isAutoLogin();
        AbstractBizInvokeCallbackAdapter callback = getBizInvokeCallback();
        try {
            if (response.getCode() == 0) {
                Messages.LoginResult result = response.getLoginResult();
                session.loggedIn(login[0], result.getUserId());
                // Stores the JSON exactly as the app sent it, password included, for the next
                // automatic login.
                getAccountService().rememberLogin(login[1]);
                if (callback != null) {
                    if (response.hasUser()) {
                        callback.privateMyInfoChanged(userBaseJson(response.getUser()));
                    }
                    callback.privateLoginSuccessful(login[0], result.getUserId(), result.getIdentity());
                }
                // Runs whether or not an app callback is bound, but a RemoteException from either
                // callback above skips it.
                CMD.LOCAL_AFTER_LOGIN_SUCCESSFUL.getProcessor().request(null);
            } else {
                Log.i(TAG, "login of " + login[0] + " failed: " + response.getCode());
                session.end(SessionManager.UserStatus.FAILED);
                if (auto) {
                    // A failed automatic login drops the remembered login, so those credentials
                    // are no longer kept.
                    getAccountService().forgetLogin();
                    if (callback != null) {
                        callback.privateAutoLoginFailed();
                    }
                } else if (callback != null) {
                    callback.privateLoginFailed(response.getCode());
                }
            }
        } catch (RemoteException e) {
            Log.w(TAG, "app callback failed", e);
        }
    }

    /**
     * The JSON of the UserBase that the app's onMyInfoChanged receives.
     */
    public static String userBaseJson(Messages.UserInfo user) {
        JSONObject json = new JSONObject();
        json.put("userId", user.getUserId());
        json.put("userName", user.getUserName());
        json.put("userNickName", user.getNickName());
        json.put("userRealName", user.getRealName());
        json.put("userSignature", user.getSignature());
        // A user without a head type is reported with SYSTEM; infoComplete is true for every
        // profile built here.
        json.put("userHeadType", user.hasHeadType() ? user.getHeadType().name() : Messages.HeadType.SYSTEM.name());
        json.put("userHeadId", user.getHeadId());
        json.put("infoComplete", true);
        return json.toJSONString();
    }
}

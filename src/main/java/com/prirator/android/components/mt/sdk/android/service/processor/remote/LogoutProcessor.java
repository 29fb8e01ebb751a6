package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.prirator.android.components.mt.sdk.android.service.SessionManager;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Logs out: the server is told (it ends the session and its token; it does not answer) and the session ends on the
 * device at once, with or without a connection. The remembered login is forgotten.
 */
public class LogoutProcessor extends AbstractProcessor<Void, Void, Messages.Packet> {

    @Override
    public Void request(Void request) {
        SessionManager session = getSessionManager();
        String username = session.getUsername();
        if (session.isAuthenticated()) {
            getMessageService().send(Messages.Packet.newBuilder().setCommand(Messages.Command.LOGOUT).build());
        }
        session.end(SessionManager.UserStatus.LOGGED_OUT);
        getAccountService().forgetLogin();
        try {
            if (getBizInvokeCallback() != null) {
                getBizInvokeCallback().privateLogoutSuccessful(username);
            }
        } catch (RemoteException e) {
            Log.w("mt-logout", "app callback failed", e);
        }
        return null;
    }
}

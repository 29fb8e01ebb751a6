package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractMessageProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.components.mt.sdk.util.NTPTime;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Fetches the conversations with messages that came after the last fetch (the answer's content: a JSON array of
 * ConversationData). They become the local conversation list, and the answer's time is kept on the device as the
 * time of the last fetch.
 */
public class FetchMessageProcessor extends AbstractMessageProcessor<Void, Void, Messages.Packet> {

    @Override
    public Void request(Void request) {
        String key = IDGenerator.getLocalMessageId();
        addDefaultTimeoutProcess(key, Operation.REMOTE_SYNC);
        if (!send(Messages.Packet.newBuilder().setCommand(Messages.Command.FETCH_MESSAGE)
                .setTime(getSessionManager().getLastChatTime()), key)) {
            getMessageService().timeoutNow(key);
        }
        return null;
    }

    @Override
    public void response(Messages.Packet response) {
        if (!operationComplete(response.getRequestId()) || response.getCode() != 0) {
            return;
        }
        String json = response.getContent();
        getSessionManager().setSynced(Messages.Command.FETCH_MESSAGE, json);
        saveLastChatTime(response.hasTime() ? response.getTime() : NTPTime.now());
        try {
            if (getBizInvokeCallback() != null) {
                getBizInvokeCallback().privateLocalConversationList(json);
            }
        } catch (RemoteException e) {
            Log.w("mt-fetch", "app callback failed", e);
        }
    }
}

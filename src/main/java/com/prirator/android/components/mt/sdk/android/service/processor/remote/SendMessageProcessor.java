package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends a chat message (the JSON of a MessageData with its localMessageId) to the server, which hands it to the
 * contact. The message is kept on the device at once; the server's answer sets its id and send status and the
 * app hears onMessageSendSuccessful or onMessageSendFail (messageId: the local id, result: the message's JSON).
 * With no connection or no answer in time the send fails.
 */
public class SendMessageProcessor extends AbstractProcessor<String, Void, Messages.Packet> {

    private static final String TAG = "mt-send";

    /** messages on their way, by local id */
    private final Map<String, MessageData> sending = new ConcurrentHashMap<String, MessageData>();

    @Override
    public Void request(String json) {
        MessageData message = JSON.parseObject(json, MessageData.class);
        String key = message.getLocalMessageId();
        message.setSendStatus(AbstractMessageData.Status.PRE_SEND);
        getSessionManager().addMessage(contactType(message), message.getContactId(), null, message);
        sending.put(key, message);
        addTimeoutProcess(key, Operation.SEND_MESSAGE, json);
        if (!send(Messages.Packet.newBuilder().setCommand(Messages.Command.CHAT_MESSAGE).setContent(json), key)) {
            getMessageService().timeoutNow(key);
        }
        return null;
    }

    /**
     * No answer came: the message failed (called by the service when the operation times out).
     */
    public void timedOut(String localMessageId) {
        MessageData message = sending.remove(localMessageId);
        if (message != null) {
            message.setSendStatus(AbstractMessageData.Status.SEND_FAIL);
            report(message, -1);
        }
    }

    @Override
    public void response(Messages.Packet response) {
        if (!operationComplete(response.getRequestId())) {
            return;
        }
        MessageData message = sending.remove(response.getRequestId());
        if (message == null) {
            return;
        }
        if (response.getCode() == 0) {
            message.setSvrMsgId(response.getContent());
            message.setSendStatus(AbstractMessageData.Status.SEND_SUCCESSFUL);
        } else {
            message.setSendStatus(AbstractMessageData.Status.SEND_FAIL);
        }
        report(message, response.getCode());
    }

    private void report(MessageData message, int code) {
        try {
            if (getBizInvokeCallback() == null) {
                return;
            }
            if (message.getSendStatus() == AbstractMessageData.Status.SEND_SUCCESSFUL) {
                getBizInvokeCallback().privateMessageSendSuccessful(message.getLocalMessageId(), code, JSON.toJSONString(message));
            } else {
                getBizInvokeCallback().privateMessageSendFail(message.getLocalMessageId(), code, JSON.toJSONString(message));
            }
        } catch (RemoteException e) {
            Log.w(TAG, "app callback failed", e);
        }
    }

    static Messages.RecentContactType contactType(MessageData message) {
        Messages.RecentContactType type = Messages.RecentContactType.forNumber((int) message.getContactType());
        return type == null ? Messages.RecentContactType.PERSON : type;
    }
}

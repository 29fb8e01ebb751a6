package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.pojo.FetchData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationSetting;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A request of the user that carries one JSON object to the server (request's argument):
 * <ul>
 * <li>ADD_FRIEND (AddFriendAction), ADD_FRIEND_ANSWER (AddFriendAnswer): the server hands them on to the other
 * user, whose side hears of it (onLocalConversation with the notify, onAddFriendSucceededToSrcNotify /
 * onAddFriendFailNotify)</li>
 * <li>CONVERSATION_SETTING (ConversationSetting): kept by the server; once it agrees, on the device too</li>
 * <li>FRIEND_NO_DISTURB ({friendId, enable}): kept by the server; once it agrees, onUpdateFriendNoDisturbChanged</li>
 * <li>FETCH_GROUP_MESSAGE (FetchData): the answer's messages are kept on the device and the conversation's list
 * goes to onLocalConversationMessageList</li>
 * <li>UPDATE_USER_SETTING (UserSettingData): kept by the server; once it agrees, on the device too (as the
 * USER_SETTING list) and onSettingChanged</li>
 * </ul>
 * A refusal or no answer ends in onOperationTimeout(REMOTE_SYNC).
 */
public class UserRequestProcessor extends AbstractProcessor<String, Void, Messages.Packet> {

    private static final String TAG = "mt-request";

    private final Messages.Command command;
    private final Map<String, String> pending = new ConcurrentHashMap<String, String>();

    public UserRequestProcessor(Messages.Command command) {
        this.command = command;
    }

    @Override
    public Void request(String json) {
        String key = IDGenerator.getLocalMessageId();
        pending.put(key, json);
        addTimeoutProcess(key, Operation.REMOTE_SYNC, json);
        if (!send(Messages.Packet.newBuilder().setCommand(command).setContent(json), key)) {
            pending.remove(key);
            getMessageService().timeoutNow(key);
        }
        return null;
    }

    @Override
    public void response(Messages.Packet response) {
        String json = pending.remove(response.getRequestId());
        if (response.getCode() != 0) {
            Log.i(TAG, command + " refused: " + response.getCode());
            return;
        }
        if (!operationComplete(response.getRequestId()) || json == null) {
            return;
        }
        if (command == Messages.Command.CONVERSATION_SETTING) {
            ConversationSetting setting = JSON.parseObject(json, ConversationSetting.class);
            ConversationData conversation = getSessionManager().getConversation(setting.getType(), setting.getContactId());
            if (conversation != null) {
                conversation.setSetting(setting);
            }
        } else if (command == Messages.Command.FRIEND_NO_DISTURB) {
            JSONObject setting = JSON.parseObject(json);
            try {
                if (getBizInvokeCallback() != null) {
                    getBizInvokeCallback().privateUpdateFriendNoDisturbChanged(setting.getString("friendId"), setting.getString("enable"));
                }
            } catch (RemoteException e) {
                Log.w(TAG, "app callback failed", e);
            }
        } else if (command == Messages.Command.UPDATE_USER_SETTING) {
            getSessionManager().setSynced(Messages.Command.USER_SETTING, json);
            try {
                if (getBizInvokeCallback() != null) {
                    getBizInvokeCallback().privateSettingChanged(json);
                }
            } catch (RemoteException e) {
                Log.w(TAG, "app callback failed", e);
            }
        } else if (command == Messages.Command.FETCH_GROUP_MESSAGE) {
            FetchData fetch = JSON.parseObject(json, FetchData.class);
            List<MessageData> fetched = JSON.parseArray(response.getContent(), MessageData.class);
            for (MessageData message : fetched) {
                getSessionManager().addMessage(fetch.getType(), fetch.getContactId(), null, message);
            }
            List<MessageData> list = getSessionManager().messagesBefore(fetch.getType(), fetch.getContactId(), Long.MAX_VALUE, Integer.MAX_VALUE);
            try {
                if (getBizInvokeCallback() != null) {
                    getBizInvokeCallback().privateLocalConversationMessageList(fetch.getType().name(), fetch.getContactId(), JSON.toJSONString(list));
                }
            } catch (RemoteException e) {
                Log.w(TAG, "app callback failed", e);
            }
        }
    }
}

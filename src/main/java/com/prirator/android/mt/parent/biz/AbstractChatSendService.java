package com.prirator.android.mt.parent.biz;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Encapsulate how to send a text message or audio message or picture to
 * notify remote service.
 */
public abstract class AbstractChatSendService {

    /**
     * Body text for picture messages. It is fetched once, when the class loads.
     */
    private static String PIC_TAG;

    static {
        // Asks the SDK service for the image placeholder. If the remote call fails, a fixed
        // fallback string is used.
        try {
            PIC_TAG = MtSdkServiceManager.getSdkService().syncGetImagePlaceholder();
        } catch (RemoteException e) {
            PIC_TAG = "/:b0";
        }
    }

    /**
     * Send a text message; field "multiMediaType" in {@link MessageMeta.CustomMeta}
     * is set to 0.
     *
     * @param msg content of text message
     */
    public void sendTextMessage(String msg) {
        doSend(msg, getMessageData(MessageMeta.TYPE_TEXT));
    }

    /**
     * Send an audio message; field "multiMediaType" in {@link MessageMeta.CustomMeta}
     * is set to 3.
     *
     * @param audiFileName file name of audio on local disk
     * @param second       seconds of recording
     */
    public void sendAudioMessage(String audiFileName, int second) {
        doSend("", getMessageData(MessageMeta.TYPE_AUDIO, audiFileName, second));
    }

    /**
     * Send a picture message; field "multiMediaType" in
     * {@link MessageMeta.CustomMeta} is set to 1.
     * The field "msg" in {@link MessageData} is set to the image placeholder.
     *
     * @param picFileName file name of picture on local disk
     */
    public void sendPicMessage(String picFileName) {
        doSend(PIC_TAG, getMessageData(MessageMeta.TYPE_PIC, picFileName));
    }

    /**
     * Resend a message that has been sent before.
     *
     * @param messageData message to resend
     */
    public void resend(MessageData messageData) {
        // The status goes back to PRE_SEND and the timestamp is refreshed from the SDK's NTP time,
        // so the resent message carries the current time.
        messageData.setSendStatus(AbstractMessageData.Status.PRE_SEND);
        try {
            messageData.setTimestamp(MtSdkServiceManager.getSdkService().syncGetNtpTime());
            // The message is serialised to JSON because the service call takes a string.
            MtSdkServiceManager.getSdkService().asyncSendMessage(JSONObject.toJSONString(messageData));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private MessageData getMessageData(Integer multiMediaType) {
        return getMessageData(multiMediaType, null);
    }

    private MessageData getMessageData(Integer multiMediaType, String fileName) {
        return getMessageData(multiMediaType, fileName, null);
    }

    /**
     * Puts the media type into the custom meta. A multimedia entry is attached only when a file
     * name is given. Its extendType is looked up by the lower-cased text after the last dot:
     * "a.JPG" looks up "jpg", and a name with no dot uses the whole name. An unmapped extension
     * gives null.
     */
    private MessageData getMessageData(Integer multiMediaType, String fileName, Integer second) {
        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        customMeta.setMultiMediaType(multiMediaType);
        MessageMeta msgMeta = new MessageMeta();
        msgMeta.setCustomMeta(customMeta);

        MessageData data = new MessageData();
        data.setMsgMeta(msgMeta);
        if (fileName != null) {
            Integer extendType = APPConfiguration.getMIMEMapping().get(fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase());
            data.addMultiMedia(multiMediaType, fileName, second, extendType);
        }
        return data;
    }

    /**
     * Sender, contact and local id are filled in from the current conversation, which must not be
     * null.
     */
    private void doSend(String msg, MessageData data) {
        IMModel model = MTApplication.getModel();
        IMConversation conversation = model.getCurrentConversation();
        data.setFromUserName(MTApplication.getModel().getAccount().getUserName());
        data.setMsg(msg);
        data.setMsgType(Messages.MessageType.CHAT);
        data.setFromUserId(model.getUserId());
        data.setContactId(conversation.getContactId());
        data.setContactType(conversation.getType().getNumber());
        data.setLocalMessageId(IDGenerator.getLocalMessageId());
        data.setSendStatus(AbstractMessageData.Status.PRE_SEND);

        try {
            data.setTimestamp(MtSdkServiceManager.getSdkService().syncGetNtpTime());
            // Stored in the local model before the async send, so the conversation shows the
            // message at once. If the NTP call throws, neither the store nor the send happens.
            model.addNewChatMessage(conversation, data);
            MtSdkServiceManager.getSdkService().asyncSendMessage(JSONObject.toJSONString(data));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

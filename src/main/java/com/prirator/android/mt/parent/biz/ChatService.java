/*
 * Singleton that loads history for the chat opened in the model. loadLocalMessageList asks the SDK
 * service for local messages older than the earliest one already held, limited to the configured
 * count. For a conversation that is not a person, it also requests the group's messages from the
 * server once. Both requests are asynchronous, and a RemoteException is ignored.
 * clearMemoryMessageList empties the list the model returns for the current conversation.
 */
package com.prirator.android.mt.parent.biz;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.FetchData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

/**
 * 历史消息，线上消息
 *
 */
public class ChatService extends AbstractChatSendService {

	/**
	 * The constructor is private, so every caller shares this one instance.
	 */
	private static final ChatService INSTANCE = new ChatService();
	
	private ChatService(){}
	
	public static ChatService getInstance(){
		return ChatService.INSTANCE;
	}
	
	public void loadLocalMessageList() {
		IMModel model = MTApplication.getModel();
		IMConversation conversation = model.getCurrentConversation();
		String contactId = conversation.getContactId();
		Messages.RecentContactType type = conversation.getType();

		// 获取会话最早消息的时间，查询比它还早的本地消息
		long earliestMessageTimestamp = model.getEarliestTimestamp(type, contactId);
		try {
			MtSdkServiceManager.getSdkService().asyncGetLocalConversationMessageList(type.name(), contactId, earliestMessageTimestamp,
					APPConfiguration.limitMessageCountInMemory());
		} catch (RemoteException e) {
		}

		// Group messages are fetched only while the conversation is not yet marked as fetched.
		if(!conversation.getData().isPerson() && !conversation.fetched()){
			FetchData data = new FetchData();
			data.setContactId(conversation.getContactId());
			data.setType(conversation.getType());
			try {
				MtSdkServiceManager.getSdkService().asyncFetchGroupMessages(JSONObject.toJSONString(data));
				// Runs only if the call did not throw, so a failed request is tried again on the
				// next load.
				conversation.setFetched(true);
			} catch (RemoteException e) {
			}
		}
	}

	public void clearMemoryMessageList() {
		IMModel model = MTApplication.getModel();
		String contactId = model.getCurrentConversation().getContactId();
		Messages.RecentContactType type = model.getCurrentConversation().getType();
		List<MessageData> list = model.getConversationMessageList(type, contactId);
		// Clears the list in place, so anyone holding this same list object sees it empty.
		list.clear();
	}
}

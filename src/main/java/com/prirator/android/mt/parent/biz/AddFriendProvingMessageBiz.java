/*
 * Merges add-friend notifications so each requesting user shows up once, then displays the merged
 * list. filterRepeatAddFriend reads systemMessageList and adds to or edits showMessageList; both
 * are caller-owned lists given to the constructor. refurbishMessageList then binds showMessageList
 * to the ListView through a new adapter, so it should run after filtering.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.mt.parent.adapter.AddFriendProvingMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddFriendProvingMessageBiz {
    private List systemMessageList;
    private List showMessageList;
    private ListView lvAddFriendMessage;
    private Activity activity;

    public AddFriendProvingMessageBiz(List systemMessageList, List showMessageList, ListView lvAddFriendMessage, Activity activity) {
        this.systemMessageList = systemMessageList;
        this.lvAddFriendMessage = lvAddFriendMessage;
        this.showMessageList = showMessageList;
        this.activity = activity;
    }

    /**
     *  服务器返回的数据中，如果有相同userId的，把ext字段拼接起来并更新时间，只显示一条
     *
     */
    public void filterRepeatAddFriend() {
        // Holds the sender ids of the shown entries. It is refilled on each pass without clearing,
        // but contains only tests membership, so repeated ids do not change the result.
        List listUserId = new ArrayList();
        for (int i = 0; i < systemMessageList.size(); i++) {
            ConversationData currentData = (ConversationData) systemMessageList.get(i);
            AddFriendNotify currentNotify = JSONObject.parseObject(currentData.getNotify(), AddFriendNotify.class);
            // The first message is added as is, because an empty list has nothing to merge with.
            if (showMessageList.isEmpty()) {
                // The JSON round trip adds a separate copy, so later edits to its notify leave
                // systemMessageList untouched.
                String currentString = JSONObject.toJSONString(currentData);
                showMessageList.add(JSONObject.parseObject(currentString, ConversationData.class));
            } else {
                for (int j = 0; j < showMessageList.size(); j++) {
                    ConversationData data = (ConversationData) showMessageList.get(j);
                    AddFriendNotify addFriendNotify = JSONObject.parseObject(data.getNotify(), AddFriendNotify.class);
                    listUserId.add(addFriendNotify.getSrcUserId());
                }
                if (!listUserId.contains(currentNotify.getSrcUserId())) {
                    String currentString = JSONObject.toJSONString(currentData);
                    showMessageList.add(JSONObject.parseObject(currentString, ConversationData.class));
                } else {
                    for (int j = 0; j < showMessageList.size(); j++) {
                        ConversationData conversationData = (ConversationData) showMessageList.get(j);
                        AddFriendNotify addFriendNotify = JSONObject.parseObject(conversationData.getNotify(), AddFriendNotify.class);
                        if (addFriendNotify.getSrcUserId().equals(currentNotify.getSrcUserId())) {
                            // The newer text goes first: a shown ext "a" merged with an incoming
                            // "b" becomes "b-a". The server message id and timestamp come from the
                            // newer notify.
                            addFriendNotify.setExt(currentNotify.getExt() + "-" + addFriendNotify.getExt());
                            addFriendNotify.setSvrMsgId(currentNotify.getSvrMsgId());
                            addFriendNotify.setTimestamp(currentNotify.getTimestamp());
                            // Notify is kept as a JSON string, so the edited object must be
                            // serialized back for the change to stick.
                            conversationData.setNotify(JSONObject.toJSONString(addFriendNotify));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new adapter over showMessageList on each call.
     */
    public void refurbishMessageList() {
        AddFriendProvingMessageAdapter adapter = new AddFriendProvingMessageAdapter(activity, showMessageList, lvAddFriendMessage);
        lvAddFriendMessage.setAdapter(adapter);
    }
}

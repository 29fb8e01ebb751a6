/*
 * Fetches the list named by the command given at construction and routes the JSON answer by that
 * same command. request arms the REMOTE_SYNC timeout and sends; response completes the operation,
 * then either rewrites the friend tables or stores the JSON in the session and passes it to the
 * app. Friend data is written through the inherited friend services. The friends case then asks
 * LOCAL_GET_FRIEND_GROUPS to publish what was stored, so the app gets the stored form rather than
 * the raw answer.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.db.gen.Friend;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendExt;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.AbstractBizInvokeCallbackAdapter;
import com.prirator.android.components.mt.sdk.android.service.CMD;
import com.prirator.android.components.mt.sdk.android.service.Operation;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractUserProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches one of the user's lists from the server (the answer's content is JSON) and hands it on:
 * <ul>
 * <li>FRIEND_GROUPS: [{friendGroupId, name, sort}] - stored on the device</li>
 * <li>FRIENDS: [{friendId, friendGroupId, userName, nickName, realName, signature, headType, headId, remark,
 * ext: {name: value}}] - stored, then published as friend groups (LOCAL_GET_FRIEND_GROUPS)</li>
 * <li>GROUP_LIST, DISCUSSION_LIST: MTGroups - onGroupsChanged / onDiscussionsChanged</li>
 * <li>USER_SETTING: UserSettingData - onSettingChanged</li>
 * </ul>
 * Lists other than friends are kept in the session for the LOCAL_* commands.
 */
public class RemoteSyncProcessor extends AbstractUserProcessor<Void, Void, Messages.Packet> {

    /**
     * One instance serves one command; a command outside the switch below fails only when its
     * answer arrives.
     */
    private final Messages.Command command;

    public RemoteSyncProcessor(Messages.Command command) {
        this.command = command;
    }

    @Override
    public Void request(Void request) {
        String key = IDGenerator.getLocalMessageId();
        addDefaultTimeoutProcess(key, Operation.REMOTE_SYNC);
        // A failed send ends the operation through timeoutNow rather than waiting for the timeout.
        if (!send(Messages.Packet.newBuilder().setCommand(command), key)) {
            getMessageService().timeoutNow(key);
        }
        return null;
    }

    @Override
    public void response(Messages.Packet response) {
        // Refused answers change nothing on the device or in the session.
        if (!operationComplete(response.getRequestId()) || response.getCode() != 0) {
            return;
        }
        String json = response.getContent();
        String userId = getSessionManager().getUserId();
        AbstractBizInvokeCallbackAdapter callback = getBizInvokeCallback();
        try {
            switch (command) {
                case FRIEND_GROUPS:
                    saveFriendGroups(userId, JSON.parseArray(json));
                    break;
                case FRIENDS:
                    saveFriends(userId, JSON.parseArray(json));
                    // Called only after saveFriends has written every friend and its fields.
                    CMD.LOCAL_GET_FRIEND_GROUPS.getProcessor().request(null);
                    break;
                case GROUP_LIST:
                    getSessionManager().setSynced(command, json);
                    if (callback != null) {
                        callback.privateGroupsChanged(json);
                    }
                    break;
                case DISCUSSION_LIST:
                    getSessionManager().setSynced(command, json);
                    if (callback != null) {
                        callback.privateDiscussionsChanged(json);
                    }
                    break;
                case USER_SETTING:
                    getSessionManager().setSynced(command, json);
                    if (callback != null) {
                        callback.privateSettingChanged(json);
                    }
                    break;
                default:
                    // Thrown from response itself; it is not a RemoteException, so the catch below
                    // lets it through.
                    throw new IllegalStateException("not a list command: " + command);
            }
        } catch (RemoteException e) {
            Log.w("mt-sync", "app callback failed", e);
        }
    }

    private void saveFriendGroups(String userId, JSONArray array) {
        List<FriendGroup> groups = new ArrayList<FriendGroup>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject g = array.getJSONObject(i);
            // The first constructor argument is left null and the user id is added to each group;
            // a missing sort comes through as a null Integer.
            groups.add(new FriendGroup(null, userId, g.getString("friendGroupId"), g.getString("name"), g.getInteger("sort")));
        }
        // The whole list goes to replaceAll in one call, after every entry is parsed.
        getFriendGroupService().replaceAll(userId, groups);
    }

    private void saveFriends(String userId, JSONArray array) {
        List<Friend> friends = new ArrayList<Friend>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject f = array.getJSONObject(i);
            String friendId = f.getString("friendId");
            friends.add(new Friend(null, userId, friendId, f.getString("friendGroupId"), f.getString("userName"),
                    f.getString("nickName"), f.getString("realName"), f.getString("signature"), f.getString("headType"),
                    f.getString("headId"), f.getString("remark")));
            // Example: ext {"age": 30, "note": null} yields fields (age, "30") and (note, null)
            // for this friendId; with no ext key the list stays empty.
            List<FriendExt> fields = new ArrayList<FriendExt>();
            JSONObject ext = f.getJSONObject("ext");
            if (ext != null) {
                for (Map.Entry<String, Object> e : ext.entrySet()) {
                    fields.add(new FriendExt(null, friendId, e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue())));
                }
            }
            // Each friend's fields are replaced inside the loop, one call per friend; the friends
            // themselves are replaced after the loop.
            getFriendExtService().replace(friendId, fields);
        }
        getFriendService().replaceAll(userId, friends);
    }
}

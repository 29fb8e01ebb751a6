/*
 * Rebuilds the signed-in user's friend groups in the session model from the local database and
 * pushes the result to the business callback. On a background task it loads all groups and fetches
 * the group-to-friend-id relations in one batch. For each group it then loads friends and their
 * extension rows and fills both the model's user pool and its friend-group list. Finally it sends
 * both as JSON strings.
 */
package com.prirator.android.components.mt.sdk.android.service.processor.local;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.db.gen.Friend;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendExt;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.MTModel;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.components.mt.sdk.android.service.processor.AbstractUserProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalGetFriendGroupsProcessor extends AbstractUserProcessor<Void, Void, Void> {

    @Override
    public Void request(Void request) {
        // User id and model are captured on the calling thread so the background task works on the
        // session current at request time.
        final String userId = getSessionManager().getUserId();
        final MTModel model = getSessionManager().getCurrent();
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                // 查询所有群组
                List<FriendGroup> all = getFriendGroupService().getAll(userId);
                // Collected so relations for every group come from one query, e.g. groups A and B
                // give one lookup for [A, B].
                List<String> friendGroupIds = new ArrayList<String>();
                for (FriendGroup fa : all) {
                    friendGroupIds.add(fa.getFriendGroupId());
                }
                // 批量查询群组关系
                Map<String, List<String>> friendRelations = getFriendRelationshipService().getFriendRelations(userId, friendGroupIds);
                // 查询好用扩展字段关系
                try {
                    // A Throwable anywhere here ends the loop. Groups already added stay in the
                    // model, and the callbacks below still run with that partial state.
                    for (FriendGroup fa : all) {
                        com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup group = new com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup(fa);
                        List<Friend> friends = getFriendService().getFriends(userId, friendRelations.get(fa.getFriendGroupId()));
                        Map<String, List<FriendExt>> friendExts = getFriendExtService().getFriendExts(friendRelations.get(fa.getFriendGroupId()));
                        for (Friend f : friends) {
                            // Each friend's extension list is looked up by friend id in the
                            // per-group map.
                            model.addOrUpdateUserBase(new UserBase(f, friendExts.get(f.getFriendId())), false);
                            FriendBase fb = new FriendBase(f);
                            group.addFriend(fb);
                        }
                        model.getFriendGroups().addFriendGroup(group, model);
                    }
                } catch (Throwable th) {
                    Log.e("user", "error", th);
                }
                try {
                    if (getBizInvokeCallback() != null) {
                        // Users are sent before friend groups. A RemoteException from the first
                        // call skips the second.
                        getBizInvokeCallback().privateUsersPoolChanged(JSONObject.toJSONString(model.getUsers()));
                    }
                    if (getBizInvokeCallback() != null) {
                        getBizInvokeCallback().privateFriendGroupsChanged(JSONObject.toJSONString(model.getFriendGroups()));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return null;
    }
}

package com.prirator.android.mt.parent.biz;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAction;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;

/**
 * Add friend business rule.
 *
 */
public class AddFriendBiz {
    /**
     * Only RemoteException is caught; the local friend group is not updated when the remote
     * add call fails.
     */
    public void addFriend(AddFriendAction addFriendAction) {
        try {
            MtSdkServiceManager.getSdkService().asyncAddFriend(JSONObject.toJSONString(addFriendAction));
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        MTApplication.getModel().addFriendGroup(addFriendAction.getTargetFriendUserId(), addFriendAction.getSrcFriendGroupId());
    }
}

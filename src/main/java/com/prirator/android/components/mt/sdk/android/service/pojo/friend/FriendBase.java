package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import com.prirator.android.components.mt.sdk.android.db.gen.Friend;

import java.io.Serializable;

/**
 * A friend in a friend group: who it is and how this user keeps the friend (group, remark, no-disturb).
 * The profile itself is a UserBase in the users pool.
 */
public class FriendBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String friendUserId;
    private String friendGroupId;
    private String remark;
    private boolean noDisturb;

    public FriendBase() {
    }

    /**
     * A friend stored on the device.
     */
    public FriendBase(Friend friend) {
        this.friendUserId = friend.getFriendId();
        this.friendGroupId = friend.getFriendGroupId();
        this.remark = friend.getRemark();
    }

    public String getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getFriendGroupId() {
        return friendGroupId;
    }

    public void setFriendGroupId(String friendGroupId) {
        this.friendGroupId = friendGroupId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }
}

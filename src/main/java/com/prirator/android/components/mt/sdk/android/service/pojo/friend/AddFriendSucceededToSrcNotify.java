package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * Tells the user who asked that the friend request succeeded.
 */
public class AddFriendSucceededToSrcNotify implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the new friend */
    private String targetFriendUserId;

    public String getTargetFriendUserId() {
        return targetFriendUserId;
    }

    public void setTargetFriendUserId(String targetFriendUserId) {
        this.targetFriendUserId = targetFriendUserId;
    }
}

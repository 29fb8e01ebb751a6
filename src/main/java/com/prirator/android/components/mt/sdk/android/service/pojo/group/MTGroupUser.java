/*
 * Holds one member of a group or discussion as a serializable bean; MTGroup keys its members map
 * by userId, so a member with the same userId replaces the earlier entry.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * A member of a group or discussion.
 */
public class MTGroupUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    /**
     * Key under which MTGroup.addOrUpdateGroupUser stores the member; changing it after adding
     * leaves the map under the old key.
     */
    private String userId;
    /** the member's name in the group */
    private String nickName;
    private Messages.UserType userType;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Messages.UserType getUserType() {
        return userType;
    }

    public void setUserType(Messages.UserType userType) {
        this.userType = userType;
    }
}

/*
 * Holds one incoming friend request as a serializable bean; its srcUserId, srcFriendGroupId and
 * svrMsgId match the asker, asker's group and notice id fields that an AddFriendAnswer to it
 * holds.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * A request of another user to become this user's friend (a system notice).
 */
public class AddFriendNotify implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Server id of this notice; an answer names the request by it.
     */
    private String svrMsgId;
    /**
     * Id of the requesting user; an answer carries it back as srcFriendUserId.
     */
    private String srcUserId;
    private String srcUserName;
    /** the group the requester puts this user in */
    private String srcFriendGroupId;
    /** the requester's note */
    private String ext;
    /**
     * Time of the request; a primitive, so it is 0 rather than null until set.
     */
    private long timestamp;

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public String getSrcUserId() {
        return srcUserId;
    }

    public void setSrcUserId(String srcUserId) {
        this.srcUserId = srcUserId;
    }

    public String getSrcUserName() {
        return srcUserName;
    }

    public void setSrcUserName(String srcUserName) {
        this.srcUserName = srcUserName;
    }

    public String getSrcFriendGroupId() {
        return srcFriendGroupId;
    }

    public void setSrcFriendGroupId(String srcFriendGroupId) {
        this.srcFriendGroupId = srcFriendGroupId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

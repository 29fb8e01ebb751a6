package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * A request to add a friend: the target user, the friend group of the asker to put the target in, and the
 * asker's message (ext).
 */
public class AddFriendAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String targetFriendUserId;
    private String srcFriendGroupId;
    private String ext;

    public String getTargetFriendUserId() {
        return targetFriendUserId;
    }

    public void setTargetFriendUserId(String targetFriendUserId) {
        this.targetFriendUserId = targetFriendUserId;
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
}

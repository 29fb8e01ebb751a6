package com.prirator.android.components.mt.sdk.android.service.pojo.user;

import com.prirator.android.components.mt.sdk.android.db.gen.Friend;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendExt;
import com.prirator.android.components.mt.sdk.android.service.pojo.status.UserStatusData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile as the SDK knows it: the logged-in user (onMyInfoChanged) or a contact in the users pool.
 * infoComplete is false for a user known only by id.
 */
public class UserBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String userNickName;
    private String userRealName;
    private String userSignature;
    private Messages.HeadType userHeadType;
    private String userHeadId;
    private boolean infoComplete;
    private UserStatusData statusData;
    /** the app's own extension of the profile (the parent app keeps its UserExt here) */
    private Object ext;

    public UserBase() {
    }

    /**
     * A friend stored on the device. The friend's extension fields are not part of the profile.
     */
    public UserBase(Friend friend, List<FriendExt> exts) {
        this.userId = friend.getFriendId();
        this.userName = friend.getUserName();
        this.userNickName = friend.getNickName();
        this.userRealName = friend.getRealName();
        this.userSignature = friend.getSignature();
        this.userHeadType = parseHeadType(friend.getHeadType());
        this.userHeadId = friend.getHeadId();
        this.infoComplete = true;
    }

    /**
     * A stored head type name; an unknown or missing one is the system head.
     */
    private static Messages.HeadType parseHeadType(String name) {
        if (name != null) {
            for (Messages.HeadType type : Messages.HeadType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return Messages.HeadType.SYSTEM;
    }

    /**
     * The name to show: the real name, else the nickname, else the account.
     */
    public String getDisplayName() {
        if (userRealName != null && userRealName.trim().length() > 0) {
            return userRealName;
        }
        if (userNickName != null && userNickName.trim().length() > 0) {
            return userNickName;
        }
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public Messages.HeadType getUserHeadType() {
        return userHeadType;
    }

    public void setUserHeadType(Messages.HeadType userHeadType) {
        this.userHeadType = userHeadType;
    }

    public String getUserHeadId() {
        return userHeadId;
    }

    public void setUserHeadId(String userHeadId) {
        this.userHeadId = userHeadId;
    }

    public boolean isInfoComplete() {
        return infoComplete;
    }

    public void setInfoComplete(boolean infoComplete) {
        this.infoComplete = infoComplete;
    }

    public UserStatusData getStatusData() {
        return statusData;
    }

    public void setStatusData(UserStatusData statusData) {
        this.statusData = statusData;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }
}

package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * The user's settings on the MT server: how others may add the user as a friend or to a group.
 */
public class UserSettingData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Messages.ValidateRule friendRule;
    private Messages.ValidateRule groupRule;

    public Messages.ValidateRule getFriendRule() {
        return friendRule;
    }

    public void setFriendRule(Messages.ValidateRule friendRule) {
        this.friendRule = friendRule;
    }

    public Messages.ValidateRule getGroupRule() {
        return groupRule;
    }

    public void setGroupRule(Messages.ValidateRule groupRule) {
        this.groupRule = groupRule;
    }
}

/*
 * Carries the fields of a reply to a friend request as a plain serializable bean; each getter
 * returns what its setter stored, and every field stays null until set.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * The answer to an AddFriendNotify: the asker, the asker's and the own friend group, the notify answered
 * (svrMsgId) and the answer.
 */
public class AddFriendAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String srcFriendUserId;
    private String srcFriendGroupId;
    /**
     * The answering user's own group that the asker goes into; srcFriendGroupId is instead the
     * asker's group for the answering user.
     */
    private String selfFriendGroupId;
    /**
     * Taken from the svrMsgId of the AddFriendNotify being answered, which is how this answer is
     * tied to that one request.
     */
    private String svrMsgId;
    private String ext;
    /**
     * The answer from the protocol's FriendAnswer enum; it is null until set, so a reply built
     * without it carries no answer at all.
     */
    private Messages.FriendAnswer answer;

    public String getSrcFriendUserId() {
        return srcFriendUserId;
    }

    public void setSrcFriendUserId(String srcFriendUserId) {
        this.srcFriendUserId = srcFriendUserId;
    }

    public String getSrcFriendGroupId() {
        return srcFriendGroupId;
    }

    public void setSrcFriendGroupId(String srcFriendGroupId) {
        this.srcFriendGroupId = srcFriendGroupId;
    }

    public String getSelfFriendGroupId() {
        return selfFriendGroupId;
    }

    public void setSelfFriendGroupId(String selfFriendGroupId) {
        this.selfFriendGroupId = selfFriendGroupId;
    }

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Messages.FriendAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(Messages.FriendAnswer answer) {
        this.answer = answer;
    }
}

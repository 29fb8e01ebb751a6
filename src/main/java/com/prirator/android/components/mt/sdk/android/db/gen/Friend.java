/*
 * Holds one row of the FRIEND table in memory: a friend of a user, with that friend's profile
 * fields and the group the friend is filed under. FriendDao fills it from query cursors and writes
 * it back through its bindValues.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

/**
 * A friend of a user, in one of the user's friend groups.
 * Entity mapped to table FRIEND.
 */
public class Friend {

    /**
     * Row key (_id). It is null until FriendDao inserts the object and stores the new SQLite row
     * id here.
     */
    private Long id;
    /**
     * The table declares this column and friendId NOT NULL. Both must be set before an insert,
     * because FriendDao binds them without a null check.
     */
    private String userId;
    private String friendId;
    /**
     * This field and all the later ones are optional. A null value is left unbound and is stored
     * as SQL NULL.
     */
    private String friendGroupId;
    private String userName;
    private String nickName;
    private String realName;
    private String signature;
    private String headType;
    private String headId;
    private String remark;

    public Friend() {
    }

    public Friend(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the column order of FriendDao.Properties, from id at ordinal 0 to
     * remark at 10, which is the order in which FriendDao.readEntity passes the cursor values.
     */
    public Friend(Long id, String userId, String friendId, String friendGroupId, String userName, String nickName, String realName, String signature, String headType, String headId, String remark) {
        this.id = id;
        this.userId = userId;
        this.friendId = friendId;
        this.friendGroupId = friendGroupId;
        this.userName = userName;
        this.nickName = nickName;
        this.realName = realName;
        this.signature = signature;
        this.headType = headType;
        this.headId = headId;
        this.remark = remark;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendGroupId() {
        return friendGroupId;
    }

    public void setFriendGroupId(String friendGroupId) {
        this.friendGroupId = friendGroupId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHeadType() {
        return headType;
    }

    public void setHeadType(String headType) {
        this.headType = headType;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}

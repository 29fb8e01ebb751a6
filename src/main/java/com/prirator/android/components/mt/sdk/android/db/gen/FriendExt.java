/*
 * Holds one row of the FRIEND_EXT table: a name and value pair attached to a friend, filled and
 * written back by FriendExtDao.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

/**
 * One extension field (name and value) of a friend's profile.
 * Entity mapped to table FRIEND_EXT.
 */
public class FriendExt {

    /**
     * Null until FriendExtDao inserts the object and stores SQLite's new row id here.
     */
    private Long id;
    /**
     * friendId and name must be set before an insert, since their columns are NOT NULL. value may
     * be null.
     */
    private String friendId;
    private String name;
    private String value;

    public FriendExt() {
    }

    public FriendExt(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow FriendExtDao's column order, ordinals 0 to 3.
     */
    public FriendExt(Long id, String friendId, String name, String value) {
        this.id = id;
        this.friendId = friendId;
        this.name = name;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

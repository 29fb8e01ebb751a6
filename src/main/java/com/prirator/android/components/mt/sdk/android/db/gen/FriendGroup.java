/*
 * Holds one row of the FRIEND_GROUP table: a named group in a user's friend list, with an optional
 * sort value. FriendGroupDao fills it and writes it back.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

/**
 * A friend group (contact list section) of a user.
 * Entity mapped to table FRIEND_GROUP.
 */
public class FriendGroup {

    /**
     * Null until FriendGroupDao inserts the object and stores the new row id here.
     */
    private Long id;
    /**
     * userId and friendGroupId map to NOT NULL columns and must be set before an insert. name and
     * sort may be null.
     */
    private String userId;
    private String friendGroupId;
    private String name;
    /**
     * Integer rather than int so that a missing value can be stored as SQL NULL instead of 0.
     */
    private Integer sort;

    public FriendGroup() {
    }

    public FriendGroup(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow FriendGroupDao's column order, ordinals 0 to 4.
     */
    public FriendGroup(Long id, String userId, String friendGroupId, String name, Integer sort) {
        this.id = id;
        this.userId = userId;
        this.friendGroupId = friendGroupId;
        this.name = name;
        this.sort = sort;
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

    public String getFriendGroupId() {
        return friendGroupId;
    }

    public void setFriendGroupId(String friendGroupId) {
        this.friendGroupId = friendGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

}

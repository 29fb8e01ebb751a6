/*
 * Holds one friend group and its FriendBase entries, built empty or from a stored group row.
 * addFriend never adds a second entry for a user id already present, and FriendGroups orders
 * groups by the sort field. The friends list is exposed directly, so setFriends replaces it and
 * callers may change it in place.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A friend group of the user with its friends.
 */
public class FriendGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String friendGroupId;
    private String friendGroupName;
    private int friendGroupType;
    private int sort;
    private List<FriendBase> friends = new ArrayList<FriendBase>();

    public FriendGroup() {
    }

    /**
     * A group stored on the device, still without friends.
     */
    public FriendGroup(com.prirator.android.components.mt.sdk.android.db.gen.FriendGroup group) {
        this.friendGroupId = group.getFriendGroupId();
        this.friendGroupName = group.getName();
        // A stored sort of null becomes 0; assigning it straight to the int field would throw
        // NullPointerException on unboxing.
        this.sort = group.getSort() == null ? 0 : group.getSort();
    }

    /**
     * Adds the friend, or replaces the entry of the same user.
     */
    public void addFriend(FriendBase friend) {
        // setFriends may have stored null, so the list is rebuilt before use.
        if (friends == null) {
            friends = new ArrayList<FriendBase>();
        }
        for (int i = 0; i < friends.size(); i++) {
            String id = friends.get(i).getFriendUserId();
            // Entries with a null id never match, so a friend whose id is null is always appended;
            // e.g. adding user "a" to [a, b] replaces index 0 and the size stays 2.
            if (id != null && id.equals(friend.getFriendUserId())) {
                friends.set(i, friend);
                return;
            }
        }
        friends.add(friend);
    }

    public String getFriendGroupId() {
        return friendGroupId;
    }

    public void setFriendGroupId(String friendGroupId) {
        this.friendGroupId = friendGroupId;
    }

    public String getFriendGroupName() {
        return friendGroupName;
    }

    public void setFriendGroupName(String friendGroupName) {
        this.friendGroupName = friendGroupName;
    }

    public int getFriendGroupType() {
        return friendGroupType;
    }

    public void setFriendGroupType(int friendGroupType) {
        this.friendGroupType = friendGroupType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<FriendBase> getFriends() {
        return friends;
    }

    public void setFriends(List<FriendBase> friends) {
        this.friends = friends;
    }
}

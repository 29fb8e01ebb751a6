/*
 * Holds the user's friend groups in one list ordered by ascending sort, as addFriendGroup re-sorts
 * after every insert or replace; the position-based getters read groups and their friends in that
 * order. The owner userId is filled from the model on the first add if it is still unset. Only
 * addFriendGroup is synchronized, and setFriendGroups stores a list without sorting it.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import com.prirator.android.components.mt.sdk.android.service.pojo.MTModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All friend groups of a user, kept in their sort order.
 */
public class FriendGroups implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Comparator<FriendGroup> BY_SORT = new Comparator<FriendGroup>() {
        @Override
        public int compare(FriendGroup lhs, FriendGroup rhs) {
            // Ascending by sort; Collections.sort is stable, so groups with equal sort keep their
            // order, e.g. sorts 2, 0, 2 become 0, 2, 2 with the two 2s as before.
            return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
        }
    };

    /** the owner of the groups */
    private String userId;
    private List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();

    /**
     * Adds the group of the model's user, or replaces the group with the same id.
     */
    public synchronized void addFriendGroup(FriendGroup group, MTModel model) {
        // Only the first add with a model sets the owner; later models do not change it.
        if (userId == null && model != null) {
            userId = model.getUserId();
        }
        if (friendGroups == null) {
            friendGroups = new ArrayList<FriendGroup>();
        }
        for (int i = 0; i < friendGroups.size(); i++) {
            String id = friendGroups.get(i).getFriendGroupId();
            // A replaced group may carry a new sort, so the list is sorted again here too.
            if (id != null && id.equals(group.getFriendGroupId())) {
                friendGroups.set(i, group);
                Collections.sort(friendGroups, BY_SORT);
                return;
            }
        }
        friendGroups.add(group);
        Collections.sort(friendGroups, BY_SORT);
    }

    public int size() {
        return friendGroups == null ? 0 : friendGroups.size();
    }

    public FriendGroup getFriendGroup(int position) {
        return friendGroups.get(position);
    }

    public int sizeOfFriends(int groupPosition) {
        List<FriendBase> friends = getFriendGroup(groupPosition).getFriends();
        return friends == null ? 0 : friends.size();
    }

    public FriendBase getFriendBase(int groupPosition, int childPosition) {
        return getFriendGroup(groupPosition).getFriends().get(childPosition);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<FriendGroup> getFriendGroups() {
        return friendGroups;
    }

    public void setFriendGroups(List<FriendGroup> friendGroups) {
        this.friendGroups = friendGroups;
    }
}

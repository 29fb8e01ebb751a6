package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the SDK knows of the logged-in user's contacts: the users pool, the friend groups, the groups and the
 * discussions.
 */
public class MTModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private List<UserBase> users = new CopyOnWriteArrayList<UserBase>();
    private FriendGroups friendGroups = new FriendGroups();
    private MTGroups groups = new MTGroups();
    private MTGroups discussions = new MTGroups();

    public MTModel() {
    }

    public MTModel(String userId) {
        this.userId = userId;
    }

    /**
     * The user with this id from the pool, or null.
     */
    public UserBase getUserBase(String userId) {
        if (userId == null || users == null) {
            return null;
        }
        for (UserBase user : users) {
            if (userId.equals(user.getUserId())) {
                return user;
            }
        }
        return null;
    }

    /**
     * Puts the user into the pool. A user already there is replaced when override is true, or when the pool
     * knows only the id (info not complete); otherwise the pool keeps its entry.
     */
    public synchronized void addOrUpdateUserBase(UserBase userBase, boolean override) {
        if (userBase == null || userBase.getUserId() == null) {
            return;
        }
        if (users == null) {
            users = new CopyOnWriteArrayList<UserBase>();
        }
        for (int i = 0; i < users.size(); i++) {
            UserBase old = users.get(i);
            if (userBase.getUserId().equals(old.getUserId())) {
                if (override || !old.isInfoComplete()) {
                    users.set(i, userBase);
                }
                return;
            }
        }
        users.add(userBase);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<UserBase> getUsers() {
        return users;
    }

    public void setUsers(List<UserBase> users) {
        this.users = users;
    }

    public FriendGroups getFriendGroups() {
        return friendGroups;
    }

    public void setFriendGroups(FriendGroups friendGroups) {
        this.friendGroups = friendGroups;
    }

    public MTGroups getGroups() {
        return groups;
    }

    public void setGroups(MTGroups groups) {
        this.groups = groups;
    }

    public MTGroups getDiscussions() {
        return discussions;
    }

    public void setDiscussions(MTGroups discussions) {
        this.discussions = discussions;
    }
}

package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group or discussion with its members by user id.
 */
public class MTGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;
    private Map<String, MTGroupUser> users = new LinkedHashMap<String, MTGroupUser>();

    /**
     * Adds the member, or replaces the entry of the same user.
     */
    public synchronized void addOrUpdateGroupUser(MTGroupUser groupUser) {
        if (users == null) {
            users = new LinkedHashMap<String, MTGroupUser>();
        }
        users.put(groupUser.getUserId(), groupUser);
    }

    /**
     * The name to show for the group.
     */
    public String getDisplayName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Map<String, MTGroupUser> getUsers() {
        return users;
    }

    public void setUsers(Map<String, MTGroupUser> users) {
        this.users = users;
    }
}

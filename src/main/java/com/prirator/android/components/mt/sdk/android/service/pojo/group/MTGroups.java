package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's groups (or discussions) by group id.
 */
public class MTGroups implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, MTGroup> groups = new LinkedHashMap<String, MTGroup>();

    /**
     * Adds the group, or replaces the group with the same id.
     */
    public synchronized void addOrUpdateGroup(MTGroup group) {
        if (groups == null) {
            groups = new LinkedHashMap<String, MTGroup>();
        }
        groups.put(group.getGroupId(), group);
    }

    public MTGroup getGroup(String groupId) {
        return groups == null ? null : groups.get(groupId);
    }

    public Map<String, MTGroup> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, MTGroup> groups) {
        this.groups = groups;
    }
}

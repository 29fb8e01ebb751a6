package com.prirator.android.components.mt.sdk.android.db.impl;

import com.prirator.android.components.mt.sdk.android.db.DBHelper;
import com.prirator.android.components.mt.sdk.android.db.gen.Friend;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which friends are in which of a user's friend groups (the group a Friend row names).
 */
public class DefaultFriendRelationshipService {

    private static final DefaultFriendRelationshipService INSTANCE = new DefaultFriendRelationshipService();

    public static DefaultFriendRelationshipService getInstance() {
        return INSTANCE;
    }

    /**
     * Friend ids by group id, for each of the groups given; a group without friends maps to an empty list.
     */
    public Map<String, List<String>> getFriendRelations(String userId, List<String> friendGroupIds) {
        Map<String, List<String>> relations = new HashMap<String, List<String>>();
        if (friendGroupIds == null || friendGroupIds.isEmpty()) {
            return relations;
        }
        for (String groupId : friendGroupIds) {
            relations.put(groupId, new ArrayList<String>());
        }
        List<Friend> friends = DBHelper.getInstance().getFriendDao().queryBuilder()
                .where(FriendDao.Properties.UserId.eq(userId), FriendDao.Properties.FriendGroupId.in(friendGroupIds)).list();
        for (Friend friend : friends) {
            relations.get(friend.getFriendGroupId()).add(friend.getFriendId());
        }
        return relations;
    }
}

/*
 * Looks up and replaces the Friend rows of one user through DBHelper's FriendDao, with each query
 * scoped to that user's id.
 */
package com.prirator.android.components.mt.sdk.android.db.impl;

import com.prirator.android.components.mt.sdk.android.db.DBHelper;
import com.prirator.android.components.mt.sdk.android.db.gen.Friend;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's friends on the device.
 */
public class DefaultFriendService {

    private static final DefaultFriendService INSTANCE = new DefaultFriendService();

    public static DefaultFriendService getInstance() {
        return INSTANCE;
    }

    private FriendDao dao() {
        return DBHelper.getInstance().getFriendDao();
    }

    /**
     * The user's friends with these ids; none for a null or empty list.
     */
    public List<Friend> getFriends(String userId, List<String> friendIds) {
        // This returns early, without touching the database.
        if (friendIds == null || friendIds.isEmpty()) {
            return new ArrayList<Friend>();
        }
        // Both conditions must hold: a row must belong to userId and carry one of the ids. Ids
        // with no row are simply absent from the result.
        return dao().queryBuilder().where(FriendDao.Properties.UserId.eq(userId),
                FriendDao.Properties.FriendId.in(friendIds)).list();
    }

    /**
     * Replaces the user's friends with these.
     */
    public void replaceAll(String userId, List<Friend> friends) {
        // Deletes all of this user's friends with a SQL delete, then inserts the given list in one
        // transaction. An empty list leaves the user with no friends.
        dao().queryBuilder().where(FriendDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao().insertInTx(friends);
    }
}

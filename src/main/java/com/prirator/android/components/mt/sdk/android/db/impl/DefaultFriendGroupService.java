/*
 * Reads and replaces one user's FriendGroup rows through DBHelper's FriendGroupDao. Every query is
 * filtered by user id, so the groups of other accounts on the device are untouched.
 */
package com.prirator.android.components.mt.sdk.android.db.impl;

import com.prirator.android.components.mt.sdk.android.db.DBHelper;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendGroup;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendGroupDao;

import java.util.List;

/**
 * A user's friend groups on the device.
 */
public class DefaultFriendGroupService {

    private static final DefaultFriendGroupService INSTANCE = new DefaultFriendGroupService();

    public static DefaultFriendGroupService getInstance() {
        return INSTANCE;
    }

    private FriendGroupDao dao() {
        return DBHelper.getInstance().getFriendGroupDao();
    }

    /**
     * The user's groups in their sort order.
     */
    public List<FriendGroup> getAll(String userId) {
        // Sorted ascending by the Sort column; a user with no groups gets an empty list.
        return dao().queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId))
                .orderAsc(FriendGroupDao.Properties.Sort).list();
    }

    /**
     * Replaces the user's groups with these.
     */
    public void replaceAll(String userId, List<FriendGroup> groups) {
        // Only this user's rows are deleted before the given groups are inserted in one
        // transaction.
        dao().queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao().insertInTx(groups);
    }
}

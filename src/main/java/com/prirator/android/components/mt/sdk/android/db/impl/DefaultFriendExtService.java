/*
 * Reads and replaces the FriendExt rows stored for each friend through the FriendExtDao held by
 * DBHelper's singleton. A read fetches the rows for many friends in one IN query and groups them
 * by friend id. A replace deletes one friend's rows by query and then inserts the new list.
 */
package com.prirator.android.components.mt.sdk.android.db.impl;

import com.prirator.android.components.mt.sdk.android.db.DBHelper;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendExt;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendExtDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extension fields of friends' profiles.
 */
public class DefaultFriendExtService {

    private static final DefaultFriendExtService INSTANCE = new DefaultFriendExtService();

    public static DefaultFriendExtService getInstance() {
        return INSTANCE;
    }

    private FriendExtDao dao() {
        return DBHelper.getInstance().getFriendExtDao();
    }

    /**
     * The fields of each friend given, by friend id; friends without fields are absent.
     */
    public Map<String, List<FriendExt>> getFriendExts(List<String> friendIds) {
        Map<String, List<FriendExt>> exts = new HashMap<String, List<FriendExt>>();
        // Null or empty ids give an empty map without any query.
        if (friendIds == null || friendIds.isEmpty()) {
            return exts;
        }
        // The first row seen for a friend id creates its list. For example, rows (a,x),(b,y),(a,z)
        // give {a:[x,z], b:[y]}, kept in the order the query returns them.
        for (FriendExt ext : dao().queryBuilder().where(FriendExtDao.Properties.FriendId.in(friendIds)).list()) {
            List<FriendExt> list = exts.get(ext.getFriendId());
            if (list == null) {
                list = new ArrayList<FriendExt>();
                exts.put(ext.getFriendId(), list);
            }
            list.add(ext);
        }
        return exts;
    }

    /**
     * Replaces the fields of the friend with these.
     */
    public void replace(String friendId, List<FriendExt> fields) {
        // The delete runs in SQL without detaching those entities from the DAO's identity scope.
        // The insert then adds all fields in one transaction; an empty list leaves the friend with
        // none.
        dao().queryBuilder().where(FriendExtDao.Properties.FriendId.eq(friendId)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao().insertInTx(fields);
    }
}

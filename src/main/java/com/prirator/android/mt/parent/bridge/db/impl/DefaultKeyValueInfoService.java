/*
 * Deletes one user's key-value rows through a single shared instance, whose DAO is taken from
 * DBManager when the class loads.
 */
package com.prirator.android.mt.parent.bridge.db.impl;

import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.KeyValueInfoDao;
import com.prirator.android.mt.parent.bridge.db.interfaces.IKeyValueInfoService;

public class DefaultKeyValueInfoService implements IKeyValueInfoService {

    private static DefaultKeyValueInfoService instance = new DefaultKeyValueInfoService();
    private KeyValueInfoDao dao = DBManager.getInstance().getKeyValueInfoDao();

    public static DefaultKeyValueInfoService getInstance() {
        return instance;
    }

    @Override
    public void clear(String userId) {
        // Removes every row with this userId in one delete query; entities already loaded are not
        // detached from the DAO's cache.
        dao.queryBuilder()
                .where(KeyValueInfoDao.Properties.UserId.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

}

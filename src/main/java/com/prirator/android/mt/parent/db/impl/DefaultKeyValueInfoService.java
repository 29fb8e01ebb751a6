/*
 * Stores string values per user and key in a greenDAO table through one shared instance, whose DAO
 * comes from DBHelper when the class loads; clear removes every entry of one user.
 */
package com.prirator.android.mt.parent.db.impl;

import com.prirator.android.mt.parent.db.DBHelper;
import com.prirator.android.mt.parent.db.IKeyValueInfoService;
import com.prirator.android.mt.parent.db.gen.KeyValueInfo;
import com.prirator.android.mt.parent.db.gen.KeyValueInfoDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

public class DefaultKeyValueInfoService implements IKeyValueInfoService {

    private static final IKeyValueInfoService INSTANCE = new DefaultKeyValueInfoService();

    private KeyValueInfoDao dao = DBHelper.getInstance().getKeyValueInfoDao();

    public static IKeyValueInfoService getInstance() {
        return INSTANCE;
    }

    @Override
    public void put(String userId, String key, String value) {
        // Only userId, key and value are set here, so whether an earlier value for the same pair
        // is overwritten depends on the table's key constraints.
        final KeyValueInfo info = new KeyValueInfo();
        info.setUserId(userId);
        info.setKey(key);
        info.setValue(value);

        dao.insertOrReplace(info);
    }

    @Override
    public String get(String userId, String key) {
        // Both conditions are combined with AND; when no row matches, the method returns null.
        final KeyValueInfo info = dao.queryBuilder()
            .where(KeyValueInfoDao.Properties.UserId.eq(userId), KeyValueInfoDao.Properties.Key.eq(key))
            .unique();
        return (info != null) ? info.getValue() : null;
    }

    @Override
    public void clear(final String userId) {
        // Bulk SQL delete of the user's rows; loaded entities stay in the DAO's session cache.
        final QueryBuilder<KeyValueInfo> builder = dao.queryBuilder().where(KeyValueInfoDao.Properties.UserId.eq(userId));
        final DeleteQuery<KeyValueInfo> delete = builder.buildDelete();
        delete.executeDeleteWithoutDetachingEntities();
    }

}

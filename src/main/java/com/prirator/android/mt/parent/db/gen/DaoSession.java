/*
 * Holds one DAO per entity (notices, homework, key-value info) for a single database session. The
 * constructor copies each entity's DaoConfig, applies the requested identity scope, builds the DAO
 * on that copy and registers it by entity class so the base session's generic calls can find it.
 */
package com.prirator.android.mt.parent.db.gen;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 持有各实体的 DAO。
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig receivedNoticeDaoConfig;
    private final DaoConfig receivedHomeworkDaoConfig;
    private final DaoConfig keyValueInfoDaoConfig;

    private final ReceivedNoticeDao receivedNoticeDao;
    private final ReceivedHomeworkDao receivedHomeworkDao;
    private final KeyValueInfoDao keyValueInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope set up here belongs to this session and not
        // to the shared map entry; a map lacking any of the three DAO classes makes get return
        // null and clone throw.
        receivedNoticeDaoConfig = daoConfigMap.get(ReceivedNoticeDao.class).clone();
        receivedNoticeDaoConfig.initIdentityScope(type);

        receivedHomeworkDaoConfig = daoConfigMap.get(ReceivedHomeworkDao.class).clone();
        receivedHomeworkDaoConfig.initIdentityScope(type);

        keyValueInfoDaoConfig = daoConfigMap.get(KeyValueInfoDao.class).clone();
        keyValueInfoDaoConfig.initIdentityScope(type);

        receivedNoticeDao = new ReceivedNoticeDao(receivedNoticeDaoConfig, this);
        receivedHomeworkDao = new ReceivedHomeworkDao(receivedHomeworkDaoConfig, this);
        keyValueInfoDao = new KeyValueInfoDao(keyValueInfoDaoConfig, this);

        registerDao(ReceivedNotice.class, receivedNoticeDao);
        registerDao(ReceivedHomework.class, receivedHomeworkDao);
        registerDao(KeyValueInfo.class, keyValueInfoDao);
    }

    public ReceivedNoticeDao getReceivedNoticeDao() {
        return receivedNoticeDao;
    }

    public ReceivedHomeworkDao getReceivedHomeworkDao() {
        return receivedHomeworkDao;
    }

    public KeyValueInfoDao getKeyValueInfoDao() {
        return keyValueInfoDao;
    }

}

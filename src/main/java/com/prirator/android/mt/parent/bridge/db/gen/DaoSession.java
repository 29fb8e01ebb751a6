/*
 * Holds one DAO for each entity type, all sharing one database, for a single session. The
 * constructor copies each DAO's config out of the map it is given and gives the copy an identity
 * scope of the requested type. It then builds the DAO on that copy and registers the DAO under its
 * entity class. That registration lets the generic methods inherited from AbstractDaoSession send
 * each entity to the right DAO. The getters only return those instances.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies, so the identity scope that caches loaded entities belongs to
     * them and not to the shared configs in the map.
     */
    private final DaoConfig receivedNoticeDaoConfig;
    private final DaoConfig receivedHomeworkDaoConfig;
    private final DaoConfig keyValueInfoDaoConfig;
    private final DaoConfig workbenchDaoConfig;
    private final DaoConfig dynamicDaoConfig;

    private final ReceivedNoticeDao receivedNoticeDao;
    private final ReceivedHomeworkDao receivedHomeworkDao;
    private final KeyValueInfoDao keyValueInfoDao;
    private final WorkbenchDao workbenchDao;
    private final DynamicDao dynamicDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's entity cache apart from any other session built from the
        // same map. The map must hold an entry for each of the five DAO classes, or get returns
        // null and clone throws.
        receivedNoticeDaoConfig = daoConfigMap.get(ReceivedNoticeDao.class).clone();
        receivedNoticeDaoConfig.initIdentityScope(type);

        receivedHomeworkDaoConfig = daoConfigMap.get(ReceivedHomeworkDao.class).clone();
        receivedHomeworkDaoConfig.initIdentityScope(type);

        keyValueInfoDaoConfig = daoConfigMap.get(KeyValueInfoDao.class).clone();
        keyValueInfoDaoConfig.initIdentityScope(type);

        workbenchDaoConfig = daoConfigMap.get(WorkbenchDao.class).clone();
        workbenchDaoConfig.initIdentityScope(type);

        dynamicDaoConfig = daoConfigMap.get(DynamicDao.class).clone();
        dynamicDaoConfig.initIdentityScope(type);

        // The configs already carry their identity scope at this point, and each DAO is built from
        // its config.
        receivedNoticeDao = new ReceivedNoticeDao(receivedNoticeDaoConfig, this);
        receivedHomeworkDao = new ReceivedHomeworkDao(receivedHomeworkDaoConfig, this);
        keyValueInfoDao = new KeyValueInfoDao(keyValueInfoDaoConfig, this);
        workbenchDao = new WorkbenchDao(workbenchDaoConfig, this);
        dynamicDao = new DynamicDao(dynamicDaoConfig, this);
        // Without this registration, the session's generic insert, update and load calls for that
        // entity class would find no DAO.
        registerDao(ReceivedNotice.class, receivedNoticeDao);
        registerDao(ReceivedHomework.class, receivedHomeworkDao);
        registerDao(KeyValueInfo.class, keyValueInfoDao);
        registerDao(Workbench.class, workbenchDao);
        registerDao(Dynamic.class, dynamicDao);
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

    public WorkbenchDao getWorkbenchDao() {
        return workbenchDao;
    }

    public DynamicDao getDynamicDao() {
        return dynamicDao;
    }

}

/*
 * Builds and caches one greenDAO DaoSession for the app's local database file and hands out the
 * notice, homework and key-value service singletons. The first getInstance call picks an open
 * helper by configuration mode, opens the database writable and creates the session; later calls
 * return the cached session.
 */
package com.prirator.android.mt.parent.db;

import android.database.sqlite.SQLiteDatabase;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bridge.db.gen.DaoMaster;
import com.prirator.android.mt.parent.bridge.db.gen.DaoSession;
import com.prirator.android.mt.parent.bridge.db.PublishOpenHelper;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultHomeworkService;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultKeyValueInfoService;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultNoticeService;
import com.prirator.android.mt.parent.bridge.db.interfaces.IHomeworkService;
import com.prirator.android.mt.parent.bridge.db.interfaces.IKeyValueInfoService;
import com.prirator.android.mt.parent.bridge.db.interfaces.INoticeService;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 数据库访问工具类。
 */
public class DBHelper {
    private static DaoSession instance = null;

    /**
     * SQL and value logging is switched on here on every call when the runtime is not a publish
     * build; the flags are static on QueryBuilder, so they affect all queries in the process. This
     * check uses MTRuntime, while the helper choice below uses APPConfiguration.
     */
    public static DaoSession getInstance() {
        if (!MTRuntime.isPublish()) {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }
        if (instance == null) {
            DaoMaster.OpenHelper helper;
            // When isDev() is true (any configuration mode other than PUBLISH), the plain DevOpenHelper is used.
            // Otherwise PublishOpenHelper runs stepwise migrations. Both modes open the same file.
            if (isDev()) {
                helper = new DaoMaster.DevOpenHelper(MTApplication.getContext(), "focusedu-p.db", null);
            } else {
                helper = new PublishOpenHelper(MTApplication.getContext(), "focusedu-p.db", null);
            }
            // Opening the database writable is what makes the helper create the tables, or run its
            // upgrade path when the stored schema version differs.
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            instance = daoMaster.newSession();
        }
        return instance;
    }

    private static boolean isDev() {
        return APPConfiguration.getMode() != APPConfiguration.Mode.PUBLISH;
    }

    public static INoticeService getNoticeService() {
        return DefaultNoticeService.getInstance();
    }

    public static IHomeworkService getHomeworkService() {
        return DefaultHomeworkService.getInstance();
    }

    public static IKeyValueInfoService getKeyValueInfoService() {
        return DefaultKeyValueInfoService.getInstance();
    }

}

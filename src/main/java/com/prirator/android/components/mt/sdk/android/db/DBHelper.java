/*
 * Opens the SDK's SQLite database through one process-wide helper and hands out one lazily built
 * DAO per table. getInstance builds the helper from ContextHolder's context, so that context must
 * be set before the first call. Each DAO getter then asks for the writable database, and the first
 * such call is what creates the file and runs onCreate or onUpgrade. All four DAOs share the one
 * SQLiteDatabase that getWritableDatabase returns.
 */
package com.prirator.android.components.mt.sdk.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.ContextHolder;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendDao;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendExtDao;
import com.prirator.android.components.mt.sdk.android.db.gen.FriendGroupDao;
import com.prirator.android.components.mt.sdk.android.db.gen.SystemNotifyDao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * The SDK's own database ("mt-sdk.db") and its DAOs. Opened on first use with the context in ContextHolder.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mt-sdk.db";
    /**
     * Raising this makes onUpgrade drop and recreate every table on the next open, so all stored
     * rows are lost.
     */
    private static final int DB_VERSION = 1;

    /**
     * Guarded by getInstance's class lock, created once and then kept for the life of the process.
     */
    private static DBHelper instance;

    private SystemNotifyDao systemNotifyDao;
    private FriendGroupDao friendGroupDao;
    private FriendDao friendDao;
    private FriendExtDao friendExtDao;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            // The logging flags are static in QueryBuilder and are set only while the first
            // instance is built, so changing mt.sdk.options.sql later has no effect until the
            // process starts again.
            if (MTRuntime.optionsSQL()) {
                QueryBuilder.LOG_SQL = true;
                QueryBuilder.LOG_VALUES = true;
            }
            instance = new DBHelper(ContextHolder.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing true adds IF NOT EXISTS, so this also succeeds on a database that already holds
        // some of the tables, as when onUpgrade calls it.
        SystemNotifyDao.createTable(db, true);
        FriendGroupDao.createTable(db, true);
        FriendDao.createTable(db, true);
        FriendExtDao.createTable(db, true);
    }

    /**
     * The tables hold only what the server can send again, so an upgrade starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passing true adds IF EXISTS, so a table that is missing does not make the upgrade fail.
        SystemNotifyDao.dropTable(db, true);
        FriendGroupDao.dropTable(db, true);
        FriendDao.dropTable(db, true);
        FriendExtDao.dropTable(db, true);
        // Rebuilds the tables through the same path as a fresh install.
        onCreate(db);
    }

    /**
     * Synchronized on the helper so that two threads cannot build two DAOs for the same table.
     * Every later call returns the cached one.
     */
    public synchronized SystemNotifyDao getSystemNotifyDao() {
        if (systemNotifyDao == null) {
            systemNotifyDao = new SystemNotifyDao(new DaoConfig(getWritableDatabase(), SystemNotifyDao.class));
        }
        return systemNotifyDao;
    }

    public synchronized FriendGroupDao getFriendGroupDao() {
        if (friendGroupDao == null) {
            friendGroupDao = new FriendGroupDao(new DaoConfig(getWritableDatabase(), FriendGroupDao.class));
        }
        return friendGroupDao;
    }

    public synchronized FriendDao getFriendDao() {
        if (friendDao == null) {
            friendDao = new FriendDao(new DaoConfig(getWritableDatabase(), FriendDao.class));
        }
        return friendDao;
    }

    public synchronized FriendExtDao getFriendExtDao() {
        if (friendExtDao == null) {
            friendExtDao = new FriendExtDao(new DaoConfig(getWritableDatabase(), FriendExtDao.class));
        }
        return friendExtDao;
    }
}

package com.prirator.android.mt.parent.bridge.db;

import android.database.sqlite.SQLiteDatabase;

import com.prirator.android.mt.parent.bridge.db.gen.WorkbenchDao;

/**
 * Schema steps of PublishOpenHelper.onUpgrade that need more than one ALTER statement.
 */
public class MigrationHelper {

    private static final MigrationHelper INSTANCE = new MigrationHelper();

    private MigrationHelper() {
    }

    public static MigrationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Version 3 to 4: adds the workbench table (left as it is when it already exists).
     */
    public void migrateWorkBench(SQLiteDatabase db) {
        WorkbenchDao.createTable(db, true);
    }
}

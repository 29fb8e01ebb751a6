package com.prirator.android.mt.parent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prirator.android.mt.parent.db.gen.DaoMaster;

/**
 * 发布版数据库 OPEN HELPER，按版本逐级执行迁移。
 */
public class PublishOpenHelper extends DaoMaster.DevOpenHelper {
    private static final String TAG = PublishOpenHelper.class.getSimpleName();


    public PublishOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one helper per version step, named after the version it upgrades from. Going from 3
        // to 5 loads DBMigrationHelper3, then DBMigrationHelper4.
        for (int index = oldVersion; index < newVersion; index++) {
            try {
                Class helperClazz = Class.forName("com.prirator.android.mt.parent.db.migration.MigrationHelpers.DBMigrationHelper" + index);
                AbstractMigratorHelper helper = (AbstractMigratorHelper) helperClazz.newInstance();
                if (helper != null) {
                    helper.onUpgrade(db);
                }
            } catch (ClassNotFoundException | ClassCastException | IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "Could not migrate from schema from schema: " + index + " to " + (index + 1));
                // A missing step cannot run on any later open either, so the tables are rebuilt for
                // newVersion (as DevOpenHelper does) rather than left on the old schema.
                super.onUpgrade(db, oldVersion, newVersion);
                return;
            }
        }
    }


    /**
     * Creates every table with ifNotExists set, so a fresh install runs no migrations.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建所有表
        DaoMaster.createAllTables(db, true);
    }
}

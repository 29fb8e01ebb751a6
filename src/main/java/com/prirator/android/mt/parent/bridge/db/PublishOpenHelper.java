/*
 * Creates and upgrades the SQLite schema behind the DAO session. A new database gets every table
 * from DaoMaster.createAllTables. An existing one is walked one version at a time by onUpgrade,
 * which adds columns or hands the step to MigrationHelper, and uses isColumnExist to skip a column
 * that is already there. Downgrades are accepted without any change.
 */
package com.prirator.android.mt.parent.bridge.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirator.android.mt.parent.bridge.db.gen.DaoMaster;

public class PublishOpenHelper extends DaoMaster.OpenHelper {

    public PublishOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The true flag makes the generated CREATE statements use IF NOT EXISTS, so tables that
        // are already present are left alone.
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass applies the step that moves version i to i+1. For example, oldVersion 1 and
        // newVersion 5 run i = 1, 2, 3 and 4; there is no step for i = 2, so that pass changes
        // nothing.
        for (int i = oldVersion; i < newVersion; i++) {
            if(i == 1) {
                db.execSQL("ALTER TABLE 'RECEIVED_HOMEWORK' ADD COLUMN 'HAS_AUNNEX' INTEGER;");
                db.execSQL("ALTER TABLE 'RECEIVED_HOMEWORK' ADD COLUMN 'AUNNEX_FILE_ID' TEXT;");
                db.execSQL("ALTER TABLE 'RECEIVED_HOMEWORK' ADD COLUMN 'SUFFIX' TEXT;");
                db.execSQL("ALTER TABLE 'RECEIVED_NOTICE' ADD COLUMN 'EXIST_PIC' INTEGER;");
                db.execSQL("ALTER TABLE 'RECEIVED_NOTICE' ADD COLUMN 'HAS_AUNNEX' INTEGER;");
                db.execSQL("ALTER TABLE 'RECEIVED_NOTICE' ADD COLUMN 'EXIST_AUDIO' INTEGER;");
                db.execSQL("ALTER TABLE 'RECEIVED_HOMEWORK' ADD COLUMN 'EXIST_PIC' INTEGER;");
                db.execSQL("ALTER TABLE 'RECEIVED_HOMEWORK' ADD COLUMN 'EXIST_AUDIO' INTEGER;");
            }

            if(i == 3) {
                // 添加桌面Bench数据表
                MigrationHelper.getInstance().migrateWorkBench(db);
            }
            if(i == 4) {
                // 检查一下数据库字段是否已经存在
                if(isColumnExist(db,"WORKBENCH","SERVER_NAME")) {
                    // This return leaves onUpgrade itself, not just this step, so no later step in
                    // the loop runs once the column is found.
                    return ;
                }
                db.execSQL("ALTER TABLE 'WORKBENCH' ADD COLUMN 'SERVER_NAME' TEXT;");
            }
        }
    }

    private boolean isColumnExist(SQLiteDatabase db,String tableName, String columnName) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            // LIMIT 0 returns no rows but still yields the column names, which is all
            // getColumnIndex needs; a missing table throws here and is caught below, giving false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                isExist = true;
            }
        } catch (Exception e) {
            // 查询失败时视为字段不存在
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * The empty override replaces SQLiteOpenHelper's default downgrade failure, so a file whose
     * stored version is higher than the helper's still opens, with its schema unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 异常直接取消，保留原始数据
    }

}

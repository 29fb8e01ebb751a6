package com.prirator.android.mt.parent.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库升级辅助类。
 */
public abstract class AbstractMigratorHelper {

    /**
     * 升级到下一级版本的操作。
     *
     * @param db db
     */
    public abstract void onUpgrade(SQLiteDatabase db);

}

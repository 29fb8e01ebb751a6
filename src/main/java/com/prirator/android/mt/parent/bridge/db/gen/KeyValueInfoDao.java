/*
 * Moves KeyValueInfo objects to and from the KEY_VALUE_INFO table for greenDAO's AbstractDao. Each
 * Properties entry has an ordinal that is its cursor position after the offset; the ordinal plus
 * one is its bind index. Properties, createTable, bindValues and both readEntity methods must
 * therefore keep the same column order. After an insert, updateKeyAfterInsert puts the new row id
 * into the entity.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "KEY_VALUE_INFO".
*/
public class KeyValueInfoDao extends AbstractDao<KeyValueInfo, Long> {

    public static final String TABLENAME = "KEY_VALUE_INFO";

    /**
     * Properties of entity KeyValueInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    };


    public KeyValueInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID and KEY are NOT NULL, while VALUE may be null. With ifNotExists false, the
        // statement fails if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "'KEY_VALUE_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'KEY' TEXT NOT NULL ," + // 2: key
                "'VALUE' TEXT);"); // 3: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'KEY_VALUE_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, KeyValueInfo entity) {
        // Clearing first means any parameter not bound below stays NULL, so a null id or value
        // never keeps a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite picks the row id for the INTEGER PRIMARY KEY
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null, so userId and key must be set before an insert,
        // matching their NOT NULL columns.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getKey());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public KeyValueInfo readEntity(Cursor cursor, int offset) {
        KeyValueInfo entity = new KeyValueInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, KeyValueInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(KeyValueInfo entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity; for example, an insert that got
        // row id 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(KeyValueInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because KeyValueInfo's fields can be changed after construction, as the second
        // readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}

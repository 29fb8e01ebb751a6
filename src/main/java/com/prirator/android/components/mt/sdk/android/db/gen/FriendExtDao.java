/*
 * Maps FriendExt objects to the FRIEND_EXT table for greenDAO's AbstractDao, using the same
 * pattern as the other DAOs: bindValues writes fields at Property ordinal plus one, readEntity
 * reads them at offset plus ordinal, and updateKeyAfterInsert copies the new row id back. For
 * example, Value has ordinal 3, is bound at index 4 and is read from column offset + 3.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND_EXT".
*/
public class FriendExtDao extends AbstractDao<FriendExt, Long> {

    public static final String TABLENAME = "FRIEND_EXT";

    /**
     * Properties of entity FriendExt.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 3 must match the CREATE TABLE column order below and the bind and
         * cursor positions in this class.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FriendId = new Property(1, String.class, "friendId", false, "FRIEND_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    };


    public FriendExtDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FRIEND_ID and NAME are NOT NULL. _id as INTEGER PRIMARY KEY is SQLite's row id, so it is
        // assigned when left null.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND_EXT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FRIEND_ID' TEXT NOT NULL ," + // 1: friendId
                "'NAME' TEXT NOT NULL ," + // 2: name
                "'VALUE' TEXT);"); // 3: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND_EXT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FriendExt entity) {
        // Clears values left from the previous entity, so an unbound value index is stored as
        // NULL.
        stmt.clearBindings();
 
        // A null id is left unbound so that SQLite picks the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // friendId and name are bound unchecked. Android's bindString throws
        // IllegalArgumentException on null, so both must be set.
        stmt.bindString(2, entity.getFriendId());
        stmt.bindString(3, entity.getName());
 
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
    public FriendExt readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward. Only value, at offset + 3, is checked for NULL,
        // because the other text columns are NOT NULL.
        FriendExt entity = new FriendExt( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // friendId
            cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendExt entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriendId(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FriendExt entity, long rowId) {
        // Stores SQLite's row id in the object after an insert, so later updates and deletes can
        // find the row by _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FriendExt entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows AbstractDao to issue UPDATEs keyed by _id for this entity.
        return true;
    }
    
}

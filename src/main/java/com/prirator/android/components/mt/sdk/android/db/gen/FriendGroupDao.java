/*
 * Maps FriendGroup objects to the FRIEND_GROUP table for greenDAO's AbstractDao. bindValues fills
 * a statement at Property ordinal plus one, readEntity reads a row from offset plus ordinal, and
 * updateKeyAfterInsert copies the new row id into the object. Sort is the only numeric field: it
 * is stored in an INTEGER column, bound with bindLong and read back with getInt. For example, Sort
 * has ordinal 4, is bound at index 5 and is read from column offset + 4.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND_GROUP".
*/
public class FriendGroupDao extends AbstractDao<FriendGroup, Long> {

    public static final String TABLENAME = "FRIEND_GROUP";

    /**
     * Properties of entity FriendGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must stay in step with the CREATE TABLE column list and with every bind
         * and cursor index in this class.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FriendGroupId = new Property(2, String.class, "friendGroupId", false, "FRIEND_GROUP_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
    };


    public FriendGroupDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID and FRIEND_GROUP_ID are NOT NULL. NAME and SORT accept NULL. _id is SQLite's row
        // id and is assigned when an insert leaves it null.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'FRIEND_GROUP_ID' TEXT NOT NULL ," + // 2: friendGroupId
                "'NAME' TEXT," + // 3: name
                "'SORT' INTEGER);"); // 4: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FriendGroup entity) {
        // The statement can be reused, so old bindings are cleared first. Any optional field
        // skipped below then goes in as NULL rather than as the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Both values are bound without a null check. Android's bindString throws
        // IllegalArgumentException on null, which matches the NOT NULL columns.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getFriendGroupId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        // The Integer is widened to long for bindLong. A null sort leaves index 5 unbound, so NULL
        // is stored.
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FriendGroup readEntity(Cursor cursor, int offset) {
        FriendGroup entity = new FriendGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // friendGroupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setFriendGroupId(cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FriendGroup entity, long rowId) {
        // After an insert, the object takes SQLite's new row id as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FriendGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao update existing rows of this table by _id.
        return true;
    }
    
}

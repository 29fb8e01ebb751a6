/*
 * Maps Friend objects to the FRIEND table for greenDAO's AbstractDao. AbstractDao calls bindValues
 * to fill its write statements, readEntity and readKey to turn query rows back into objects, and
 * updateKeyAfterInsert to record the new row id. The column order is fixed in three places that
 * must agree: the Properties ordinals, the CREATE TABLE column list, and the bind and cursor
 * positions. For example, Remark has ordinal 10, is bound at statement index 11 and is read from
 * cursor column offset + 10.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND".
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    /**
     * Table name as used in SQL. createTable and dropTable spell it out again in their statements,
     * so a rename must change all three.
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's ordinal is its column index in the table and in a cursor row. Its last
         * argument is the SQL column name. Only Id is marked as the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FriendId = new Property(2, String.class, "friendId", false, "FRIEND_ID");
        public final static Property FriendGroupId = new Property(3, String.class, "friendGroupId", false, "FRIEND_GROUP_ID");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(5, String.class, "nickName", false, "NICK_NAME");
        public final static Property RealName = new Property(6, String.class, "realName", false, "REAL_NAME");
        public final static Property Signature = new Property(7, String.class, "signature", false, "SIGNATURE");
        public final static Property HeadType = new Property(8, String.class, "headType", false, "HEAD_TYPE");
        public final static Property HeadId = new Property(9, String.class, "headId", false, "HEAD_ID");
        public final static Property Remark = new Property(10, String.class, "remark", false, "REMARK");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS 'FRIEND' (...),
        // which leaves an existing table and its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so a row inserted without an id gets the
        // next free number. USER_ID and FRIEND_ID are declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'FRIEND_ID' TEXT NOT NULL ," + // 2: friendId
                "'FRIEND_GROUP_ID' TEXT," + // 3: friendGroupId
                "'USER_NAME' TEXT," + // 4: userName
                "'NICK_NAME' TEXT," + // 5: nickName
                "'REAL_NAME' TEXT," + // 6: realName
                "'SIGNATURE' TEXT," + // 7: signature
                "'HEAD_TYPE' TEXT," + // 8: headType
                "'HEAD_ID' TEXT," + // 9: headId
                "'REMARK' TEXT);"); // 10: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLException from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The statement can be reused for many entities, and null fields are skipped below rather
        // than bound. Clearing first makes a skipped index NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // SQLite statement indexes start at 1, so each field is bound at its Property ordinal plus
        // one: id at 1, userId at 2, and so on.
        Long id = entity.getId();
        // A null id is left unbound, so the insert passes NULL for _id and SQLite assigns the row
        // id, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL columns. Android's bindString throws
        // IllegalArgumentException for a null value, so an entity missing userId or friendId fails
        // here.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getFriendId());
 
        // Optional columns are bound only when set. A null field is left as NULL because of the
        // clearBindings call above.
        String friendGroupId = entity.getFriendGroupId();
        if (friendGroupId != null) {
            stmt.bindString(4, friendGroupId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(7, realName);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(8, signature);
        }
 
        String headType = entity.getHeadType();
        if (headType != null) {
            stmt.bindString(9, headType);
        }
 
        String headId = entity.getHeadId();
        if (headId != null) {
            stmt.bindString(10, headId);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(11, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, 0 for a plain query. Column
        // offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Builds a new Friend from the columns at offset through offset + 10. The NOT NULL columns
        // userId and friendId are read without an isNull check, and every nullable column maps SQL
        // NULL to a Java null.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // friendId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendGroupId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // realName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // signature
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // headType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // headId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing object from the same columns as the method above, overwriting every
        // field, including fields that come back null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setFriendId(cursor.getString(offset + 2));
        entity.setFriendGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRealName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSignature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeadType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHeadId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // Called after an insert with SQLite's new row id, so the object carries the key it was
        // stored under and can be updated or deleted by it later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write changed fields back with an UPDATE keyed by _id.
        return true;
    }
    
}

/*
 * Maps Dynamic entities to rows of the DYNAMIC table for greenDAO. Properties fixes each field's
 * ordinal, Java type and column, and createTable and dropTable write the matching SQL. bindValues
 * turns an entity into insert or update parameters, and readKey and the two readEntity methods
 * turn cursor rows back. All of these depend on one column order: a property's ordinal is its
 * cursor offset from the start of the row and is one less than its bind index. A column added in
 * one place must therefore be added at the same position everywhere else. The row id also serves
 * as the entity key.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DYNAMIC".
 * DYNAMIC_ID is unique: insertOrReplace of a known dynamic replaces its row.
*/
public class DynamicDao extends AbstractDao<Dynamic, Long> {

    public static final String TABLENAME = "DYNAMIC";

    /**
     * Properties of entity Dynamic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property and is stored in _id; its ordinal 0 makes it the
         * first column of every row read.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name; for example Title, with ordinal 8, is read at offset + 8 and bound at index
         * 9.
         */
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property DynamicId = new Property(2, String.class, "dynamicId", false, "DYNAMIC_ID");
        public final static Property PublishName = new Property(3, String.class, "publishName", false, "PUBLISH_NAME");
        /**
         * PublishTime and UpdateTimeStamp use primitive long, matching their NOT NULL columns;
         * they cannot be null on the entity, so bindValues binds them without a check.
         */
        public final static Property PublishTime = new Property(4, long.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property UpdateTimeStamp = new Property(5, long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        /**
         * Boxed types such as Integer allow null on the entity, and a null is stored as SQL NULL.
         */
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property HeadId = new Property(7, String.class, "headId", false, "HEAD_ID");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property PicIds = new Property(10, String.class, "picIds", false, "PIC_IDS");
        /**
         * IsDetail and Read are booleans held in INTEGER columns.
         */
        public final static Property IsDetail = new Property(11, Boolean.class, "isDetail", false, "IS_DETAIL");
        public final static Property ShareWeixin = new Property(12, Integer.class, "shareWeixin", false, "SHARE_WEIXIN");
        public final static Property Read = new Property(13, Boolean.class, "read", false, "READ");
        /**
         * The reserved columns carry no meaning in this class; they pass through create, bind and
         * read like any other nullable field.
         */
        public final static Property ReservedStrField1 = new Property(14, String.class, "reservedStrField1", false, "RESERVED_STR_FIELD1");
        public final static Property ReservedStrField2 = new Property(15, String.class, "reservedStrField2", false, "RESERVED_STR_FIELD2");
        public final static Property ReservedStrField3 = new Property(16, String.class, "reservedStrField3", false, "RESERVED_STR_FIELD3");
        public final static Property ReservedStrField4 = new Property(17, String.class, "reservedStrField4", false, "RESERVED_STR_FIELD4");
        public final static Property ReservedIntField1 = new Property(18, Integer.class, "reservedIntField1", false, "RESERVED_INT_FIELD1");
        public final static Property ReservedIntField2 = new Property(19, Integer.class, "reservedIntField2", false, "RESERVED_INT_FIELD2");
        public final static Property ReservedIntField3 = new Property(20, Integer.class, "reservedIntField3", false, "RESERVED_INT_FIELD3");
        public final static Property ReservedIntField4 = new Property(21, Integer.class, "reservedIntField4", false, "RESERVED_INT_FIELD4");
    };


    public DynamicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing DYNAMIC table is kept; with false, creating it a
        // second time makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted without an id gets the
        // next rowid. NOT NULL on USER_ID, DYNAMIC_ID and the two times rejects rows that lack
        // them. UNIQUE makes a plain insert of an already stored DYNAMIC_ID fail with a constraint
        // error.
        db.execSQL("CREATE TABLE " + constraint + "'DYNAMIC' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'DYNAMIC_ID' TEXT NOT NULL UNIQUE ," + // 2: dynamicId
                "'PUBLISH_NAME' TEXT," + // 3: publishName
                "'PUBLISH_TIME' INTEGER NOT NULL ," + // 4: publishTime
                "'UPDATE_TIME_STAMP' INTEGER NOT NULL ," + // 5: updateTimeStamp
                "'TYPE' INTEGER," + // 6: type
                "'HEAD_ID' TEXT," + // 7: headId
                "'TITLE' TEXT," + // 8: title
                "'CONTENT' TEXT," + // 9: content
                "'PIC_IDS' TEXT," + // 10: picIds
                "'IS_DETAIL' INTEGER," + // 11: isDetail
                "'SHARE_WEIXIN' INTEGER," + // 12: shareWeixin
                "'READ' INTEGER," + // 13: read
                "'RESERVED_STR_FIELD1' TEXT," + // 14: reservedStrField1
                "'RESERVED_STR_FIELD2' TEXT," + // 15: reservedStrField2
                "'RESERVED_STR_FIELD3' TEXT," + // 16: reservedStrField3
                "'RESERVED_STR_FIELD4' TEXT," + // 17: reservedStrField4
                "'RESERVED_INT_FIELD1' INTEGER," + // 18: reservedIntField1
                "'RESERVED_INT_FIELD2' INTEGER," + // 19: reservedIntField2
                "'RESERVED_INT_FIELD3' INTEGER," + // 20: reservedIntField3
                "'RESERVED_INT_FIELD4' INTEGER);"); // 21: reservedIntField4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists decides whether a missing table is ignored or makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DYNAMIC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Dynamic entity) {
        // The statement is reused for many entities, and null fields are skipped rather than
        // bound. Clearing first makes every skipped index NULL instead of leaving the previous
        // entity's value in place.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the rowid on insert.
            stmt.bindLong(1, id);
        }
        // userId and dynamicId are bound without a null check, and Android's bindString rejects
        // null with an IllegalArgumentException, so both must be set before any insert or update.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getDynamicId());
 
        String publishName = entity.getPublishName();
        if (publishName != null) {
            stmt.bindString(4, publishName);
        }
        // These are primitive longs, so they are always bound; an unset time is stored as 0.
        stmt.bindLong(5, entity.getPublishTime());
        stmt.bindLong(6, entity.getUpdateTimeStamp());
 
        Integer type = entity.getType();
        if (type != null) {
            // type is widened from Integer to long for bindLong. For example, an entity with type
            // 3 and no title binds index 7 to 3 and leaves index 9 NULL.
            stmt.bindLong(7, type);
        }
 
        String headId = entity.getHeadId();
        if (headId != null) {
            stmt.bindString(8, headId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        String picIds = entity.getPicIds();
        if (picIds != null) {
            stmt.bindString(11, picIds);
        }
 
        Boolean isDetail = entity.getIsDetail();
        if (isDetail != null) {
            // true is stored as 1 and false as 0, while null stays SQL NULL, which gives three
            // possible states.
            stmt.bindLong(12, isDetail ? 1l: 0l);
        }
 
        Integer shareWeixin = entity.getShareWeixin();
        if (shareWeixin != null) {
            stmt.bindLong(13, shareWeixin);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // read uses the same 1, 0 or NULL encoding as isDetail.
            stmt.bindLong(14, read ? 1l: 0l);
        }
 
        String reservedStrField1 = entity.getReservedStrField1();
        if (reservedStrField1 != null) {
            // Reserved strings take bind indexes 15 to 18 and reserved integers take 19 to 22,
            // each one more than its ordinal.
            stmt.bindString(15, reservedStrField1);
        }
 
        String reservedStrField2 = entity.getReservedStrField2();
        if (reservedStrField2 != null) {
            stmt.bindString(16, reservedStrField2);
        }
 
        String reservedStrField3 = entity.getReservedStrField3();
        if (reservedStrField3 != null) {
            stmt.bindString(17, reservedStrField3);
        }
 
        String reservedStrField4 = entity.getReservedStrField4();
        if (reservedStrField4 != null) {
            stmt.bindString(18, reservedStrField4);
        }
 
        Integer reservedIntField1 = entity.getReservedIntField1();
        if (reservedIntField1 != null) {
            stmt.bindLong(19, reservedIntField1);
        }
 
        Integer reservedIntField2 = entity.getReservedIntField2();
        if (reservedIntField2 != null) {
            stmt.bindLong(20, reservedIntField2);
        }
 
        Integer reservedIntField3 = entity.getReservedIntField3();
        if (reservedIntField3 != null) {
            stmt.bindLong(21, reservedIntField3);
        }
 
        Integer reservedIntField4 = entity.getReservedIntField4();
        if (reservedIntField4 != null) {
            stmt.bindLong(22, reservedIntField4);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor: 0 for a plain query, or for
        // example 5 when another table's five columns come first in a join, which puts _id at
        // index 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Dynamic readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's column order, which must match the ordinals.
        // Nullable columns are checked with isNull first, so SQL NULL becomes Java null instead of
        // 0. USER_ID, DYNAMIC_ID and the two times are read directly.
        Dynamic entity = new Dynamic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // dynamicId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // publishName
            cursor.getLong(offset + 4), // publishTime
            cursor.getLong(offset + 5), // updateTimeStamp
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // headId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // picIds
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isDetail
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // shareWeixin
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // read
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // reservedStrField1
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // reservedStrField2
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reservedStrField3
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // reservedStrField4
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // reservedIntField1
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // reservedIntField2
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // reservedIntField3
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) // reservedIntField4
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Dynamic entity, int offset) {
        // Refills an existing entity from the cursor using the same offsets as the constructor
        // form, so every field, including id, is overwritten.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setDynamicId(cursor.getString(offset + 2));
        entity.setPublishName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPublishTime(cursor.getLong(offset + 4));
        entity.setUpdateTimeStamp(cursor.getLong(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHeadId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPicIds(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort(...) != 0 reads a stored 1 as true and 0 as false; any other nonzero value also
        // reads as true.
        entity.setIsDetail(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setShareWeixin(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setRead(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setReservedStrField1(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReservedStrField2(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReservedStrField3(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReservedStrField4(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReservedIntField1(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setReservedIntField2(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setReservedIntField3(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setReservedIntField4(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Dynamic entity, long rowId) {
        // Writes the rowid returned by the insert back into the entity, so later update, delete or
        // getKey calls can find the row. For example, the first insert into an empty table with a
        // null id returns rowId 1 and sets id to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Dynamic entity) {
        // A null entity gives a null key instead of throwing, and an entity that has not been
        // inserted also gives null through its unset id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows, matching entities by this key.
        return true;
    }
    
}

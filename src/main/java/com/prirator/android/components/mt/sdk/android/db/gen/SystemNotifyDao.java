/*
 * Maps SystemNotify entities to rows of the SYSTEM_NOTIFY SQLite table for the greenDAO base
 * class. It creates and drops the table, binds an entity's ten fields to statement parameters, and
 * reads rows back from a cursor into new or existing entities. Three places share one column order
 * and must stay in step: the Properties ordinals, the CREATE TABLE column list, and the cursor
 * offsets. Bind indices are those ordinals plus one, and every field except userId and cmd may be
 * SQL NULL.
 */
package com.prirator.android.components.mt.sdk.android.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SYSTEM_NOTIFY".
*/
public class SystemNotifyDao extends AbstractDao<SystemNotify, Long> {

    public static final String TABLENAME = "SYSTEM_NOTIFY";

    /**
     * Properties of entity SystemNotify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position, which must equal its place in
         * createTable and the offset readEntity reads. The fourth argument marks the primary key,
         * kept in SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Cmd = new Property(2, String.class, "cmd", false, "CMD");
        public final static Property ContactType = new Property(3, Long.class, "contactType", false, "CONTACT_TYPE");
        public final static Property ContactId = new Property(4, String.class, "contactId", false, "CONTACT_ID");
        public final static Property RelatedId = new Property(5, String.class, "relatedId", false, "RELATED_ID");
        public final static Property Body = new Property(6, String.class, "body", false, "BODY");
        public final static Property Processed = new Property(7, Boolean.class, "processed", false, "PROCESSED");
        public final static Property AddTime = new Property(8, Long.class, "addTime", false, "ADD_TIME");
        public final static Property UpdateTime = new Property(9, Long.class, "updateTime", false, "UPDATE_TIME");
    };


    public SystemNotifyDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without the prefix, CREATE TABLE fails if the table already exists. With it, an existing
        // table is kept as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared INTEGER PRIMARY KEY is SQLite's rowid, and USER_ID and CMD are the only NOT
        // NULL columns.
        db.execSQL("CREATE TABLE " + constraint + "'SYSTEM_NOTIFY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'CMD' TEXT NOT NULL ," + // 2: cmd
                "'CONTACT_TYPE' INTEGER," + // 3: contactType
                "'CONTACT_ID' TEXT," + // 4: contactId
                "'RELATED_ID' TEXT," + // 5: relatedId
                "'BODY' TEXT," + // 6: body
                "'PROCESSED' INTEGER," + // 7: processed
                "'ADD_TIME' INTEGER," + // 8: addTime
                "'UPDATE_TIME' INTEGER);"); // 9: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYSTEM_NOTIFY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SystemNotify entity) {
        // A null field skips its bind, so clearing first makes that parameter SQL NULL rather than
        // a value left from an earlier bind of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the next rowid on insert.
        // updateKeyAfterInsert then copies that rowid onto the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId and cmd are bound without a null check, so they must be non-null to match their
        // NOT NULL columns. SQLiteStatement.bindString rejects null with IllegalArgumentException.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getCmd());
 
        Long contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindLong(4, contactType);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(5, contactId);
        }
 
        String relatedId = entity.getRelatedId();
        if (relatedId != null) {
            stmt.bindString(6, relatedId);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(7, body);
        }
 
        Boolean processed = entity.getProcessed();
        if (processed != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0.
            stmt.bindLong(8, processed ? 1l: 0l);
        }
 
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            // Each bind index is the Property ordinal plus one; for example, addTime has ordinal 8
            // and binds at 9.
            stmt.bindLong(9, addTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, and the key sits in that first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SystemNotify readEntity(Cursor cursor, int offset) {
        // userId and cmd skip the isNull check because their columns are NOT NULL.
        SystemNotify entity = new SystemNotify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // cmd
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // contactType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contactId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // relatedId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // body
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // processed
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // addTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SystemNotify entity, int offset) {
        // Overwrites every field of the given entity from the row, id included, instead of
        // creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setCmd(cursor.getString(offset + 2));
        entity.setContactType(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setContactId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRelatedId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true: 1 gives true, 0 gives false, and NULL gives
        // null.
        entity.setProcessed(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAddTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SystemNotify entity, long rowId) {
        // rowId is the rowid SQLite reports for the insert, which in this table is the _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SystemNotify entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

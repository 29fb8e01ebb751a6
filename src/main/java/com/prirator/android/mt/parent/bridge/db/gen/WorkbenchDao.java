/*
 * Maps Workbench entities to rows of the SQLite table WORKBENCH through the greenDAO AbstractDao
 * base class. The column order 0 to 9 is shared by Properties, createTable, bindValues and both
 * readEntity methods, so a column added or moved must change in all of them at once. On insert a
 * null id leaves the key column unbound, SQLite assigns a rowid, and updateKeyAfterInsert writes
 * that rowid back into the entity, which then serves as its key for updates and deletes. userId,
 * showType and unreadNum are the only NOT NULL columns.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "WORKBENCH".
*/
public class WorkbenchDao extends AbstractDao<Workbench, Long> {

    /**
     * Table name; createTable and dropTable quote it literally instead of using this constant.
     */
    public static final String TABLENAME = "WORKBENCH";

    /**
     * Properties of entity Workbench.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals match the cursor column offsets used by readEntity; "_id" is the
         * primary-key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property TypeId = new Property(2, String.class, "typeId", false, "TYPE_ID");
        public final static Property GroupName = new Property(3, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        /**
         * The two int properties are primitives, so an entity always has a value for them, 0 by
         * default, matching their NOT NULL columns.
         */
        public final static Property ShowType = new Property(7, int.class, "showType", false, "SHOW_TYPE");
        public final static Property UnreadNum = new Property(8, int.class, "unreadNum", false, "UNREAD_NUM");
        public final static Property ServerName = new Property(9, String.class, "serverName", false, "SERVER_NAME");
    };


    /**
     * Built by the DaoSession, which supplies the column and statement configuration in DaoConfig.
     */
    public WorkbenchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table again on a database that already has it is a
        // no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the column the SQLite rowid, so inserting NULL there
        // assigns the next free id.
        db.execSQL("CREATE TABLE " + constraint + "'WORKBENCH' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'TYPE_ID' TEXT," + // 2: typeId
                "'GROUP_NAME' TEXT," + // 3: groupName
                "'TITLE' TEXT," + // 4: title
                "'ICON' TEXT," + // 5: icon
                "'URL' TEXT," + // 6: url
                "'SHOW_TYPE' INTEGER NOT NULL ," + // 7: showType
                "'UNREAD_NUM' INTEGER NOT NULL ," + // 8: unreadNum
                "'SERVER_NAME' TEXT);"); // 9: serverName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WORKBENCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Workbench entity) {
        // Clearing first matters because the statement is reused: a null field is skipped below,
        // and without this it would keep the previous entity's bound value instead of NULL.
        stmt.clearBindings();
 
        // A null id stays unbound (NULL), letting SQLite pick the key; a set id inserts or updates
        // that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId is bound without a null check; it must be set before insert, since the column is
        // NOT NULL.
        stmt.bindString(2, entity.getUserId());
 
        String typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindString(3, typeId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
        // showType and unreadNum are always bound, widened from int to long.
        stmt.bindLong(8, entity.getShowType());
        stmt.bindLong(9, entity.getUnreadNum());
 
        // Statement parameters are 1-based, so serverName (column 9) goes to parameter 10.
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(10, serverName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; with offset 3 the key is read
        // from column 3 and serverName from column 12.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Workbench readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so an absent value comes back as null
        // rather than a converted default.
        Workbench entity = new Workbench( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // typeId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.getInt(offset + 7), // showType
            cursor.getInt(offset + 8), // unreadNum
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // serverName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Workbench entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // userId is read without an isNull check because the NOT NULL column guarantees a value.
        entity.setUserId(cursor.getString(offset + 1));
        entity.setTypeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // getInt reads the INTEGER columns back into the int fields written by bindLong.
        entity.setShowType(cursor.getInt(offset + 7));
        entity.setUnreadNum(cursor.getInt(offset + 8));
        entity.setServerName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Workbench entity, long rowId) {
        // Writes the SQLite-assigned rowid into the entity so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Workbench entity) {
        // A null entity, or one never inserted, yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write changes of an existing entity back with an UPDATE by its
        // id.
        return true;
    }
    
}

/*
 * Maps ReceivedHomework objects to and from rows of the RECEIVED_HOMEWORK SQLite table for
 * greenDAO's AbstractDao, which calls these methods. createTable and dropTable manage the schema,
 * and bindValues writes one entity into a prepared insert or update statement. The two readEntity
 * methods and readKey turn a cursor row back into an entity or its key. All of them rely on one
 * fixed column order, given by the Properties ordinals, the column list in createTable and the
 * indexes in the bind and read code, so adding or moving a column means changing all of them
 * together.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "RECEIVED_HOMEWORK".
*/
public class ReceivedHomeworkDao extends AbstractDao<ReceivedHomework, Long> {

    /**
     * Table name without quotes; createTable and dropTable write the name out again in their SQL,
     * so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "RECEIVED_HOMEWORK";

    /**
     * Properties of entity ReceivedHomework.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the column _id. Each ordinal equals the cursor
         * offset used in readEntity and is one less than the 1-based parameter index in
         * bindValues; for example, Flag at ordinal 20 is bound at parameter 21.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property SubjectName = new Property(2, String.class, "subjectName", false, "SUBJECT_NAME");
        public final static Property RecId = new Property(3, String.class, "recId", false, "REC_ID");
        public final static Property HomeworkId = new Property(4, String.class, "homeworkId", false, "HOMEWORK_ID");
        public final static Property PublishTime = new Property(5, long.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property SenderName = new Property(6, String.class, "senderName", false, "SENDER_NAME");
        public final static Property HomeworkText = new Property(7, String.class, "homeworkText", false, "HOMEWORK_TEXT");
        public final static Property DescImg = new Property(8, String.class, "descImg", false, "DESC_IMG");
        /**
         * Boolean properties are stored as INTEGER 0 or 1, and NULL is kept for an unset value.
         */
        public final static Property Read = new Property(9, Boolean.class, "read", false, "READ");
        public final static Property Join = new Property(10, Boolean.class, "join", false, "JOIN");
        public final static Property HasWord = new Property(11, Boolean.class, "hasWord", false, "HAS_WORD");
        public final static Property HasPic = new Property(12, Boolean.class, "hasPic", false, "HAS_PIC");
        public final static Property HasMedia = new Property(13, Boolean.class, "hasMedia", false, "HAS_MEDIA");
        public final static Property Withdrawn = new Property(14, Boolean.class, "withdrawn", false, "WITHDRAWN");
        public final static Property HasAunnex = new Property(15, Boolean.class, "hasAunnex", false, "HAS_AUNNEX");
        public final static Property AunnexFileId = new Property(16, String.class, "aunnexFileId", false, "AUNNEX_FILE_ID");
        public final static Property Suffix = new Property(17, String.class, "suffix", false, "SUFFIX");
        public final static Property ExistPic = new Property(18, Boolean.class, "existPic", false, "EXIST_PIC");
        public final static Property ExistAudio = new Property(19, Boolean.class, "existAudio", false, "EXIST_AUDIO");
        public final static Property Flag = new Property(20, Integer.class, "flag", false, "FLAG");
    };


    public ReceivedHomeworkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it in when an
        // insert leaves it NULL. REC_ID is NOT NULL UNIQUE, so inserting a second row with the
        // same recId fails. USER_ID, HOMEWORK_ID and PUBLISH_TIME are also NOT NULL, and every
        // other column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'RECEIVED_HOMEWORK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'SUBJECT_NAME' TEXT," + // 2: subjectName
                "'REC_ID' TEXT NOT NULL UNIQUE ," + // 3: recId
                "'HOMEWORK_ID' TEXT NOT NULL ," + // 4: homeworkId
                "'PUBLISH_TIME' INTEGER NOT NULL ," + // 5: publishTime
                "'SENDER_NAME' TEXT," + // 6: senderName
                "'HOMEWORK_TEXT' TEXT," + // 7: homeworkText
                "'DESC_IMG' TEXT," + // 8: descImg
                "'READ' INTEGER," + // 9: read
                "'JOIN' INTEGER," + // 10: join
                "'HAS_WORD' INTEGER," + // 11: hasWord
                "'HAS_PIC' INTEGER," + // 12: hasPic
                "'HAS_MEDIA' INTEGER," + // 13: hasMedia
                "'WITHDRAWN' INTEGER," + // 14: withdrawn
                "'HAS_AUNNEX' INTEGER," + // 15: hasAunnex
                "'AUNNEX_FILE_ID' TEXT," + // 16: aunnexFileId
                "'SUFFIX' TEXT," + // 17: suffix
                "'EXIST_PIC' INTEGER," + // 18: existPic
                "'EXIST_AUDIO' INTEGER," + // 19: existAudio
                "'FLAG' INTEGER);"); // 20: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECEIVED_HOMEWORK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ReceivedHomework entity) {
        // Prepared statements are reused, so old bindings are cleared first; each nullable field
        // skipped below is then sent as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId, recId and homeworkId are bound without a null check, matching their NOT NULL
        // columns. Android's bindString throws IllegalArgumentException for null, so these fields
        // must be set before saving.
        stmt.bindString(2, entity.getUserId());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(3, subjectName);
        }
        stmt.bindString(4, entity.getRecId());
        stmt.bindString(5, entity.getHomeworkId());
        // publishTime is bound unconditionally, matching its NOT NULL column.
        stmt.bindLong(6, entity.getPublishTime());
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(7, senderName);
        }
 
        String homeworkText = entity.getHomeworkText();
        if (homeworkText != null) {
            stmt.bindString(8, homeworkText);
        }
 
        String descImg = entity.getDescImg();
        if (descImg != null) {
            stmt.bindString(9, descImg);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(10, read ? 1l: 0l);
        }
 
        Boolean join = entity.getJoin();
        if (join != null) {
            stmt.bindLong(11, join ? 1l: 0l);
        }
 
        Boolean hasWord = entity.getHasWord();
        if (hasWord != null) {
            stmt.bindLong(12, hasWord ? 1l: 0l);
        }
 
        Boolean hasPic = entity.getHasPic();
        if (hasPic != null) {
            stmt.bindLong(13, hasPic ? 1l: 0l);
        }
 
        Boolean hasMedia = entity.getHasMedia();
        if (hasMedia != null) {
            stmt.bindLong(14, hasMedia ? 1l: 0l);
        }
 
        Boolean withdrawn = entity.getWithdrawn();
        if (withdrawn != null) {
            stmt.bindLong(15, withdrawn ? 1l: 0l);
        }
 
        Boolean hasAunnex = entity.getHasAunnex();
        if (hasAunnex != null) {
            stmt.bindLong(16, hasAunnex ? 1l: 0l);
        }
 
        String aunnexFileId = entity.getAunnexFileId();
        if (aunnexFileId != null) {
            stmt.bindString(17, aunnexFileId);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(18, suffix);
        }
 
        Boolean existPic = entity.getExistPic();
        if (existPic != null) {
            stmt.bindLong(19, existPic ? 1l: 0l);
        }
 
        Boolean existAudio = entity.getExistAudio();
        if (existAudio != null) {
            stmt.bindLong(20, existAudio ? 1l: 0l);
        }
 
        Integer flag = entity.getFlag();
        if (flag != null) {
            // The Integer flag is unboxed and widened to long for binding.
            stmt.bindLong(21, flag);
        }
    }

    /**
     * Reads only the key column at offset and returns null when _id is NULL, without building an
     * entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ReceivedHomework readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code can
        // read a row whose columns start later; with offset 0, id is column 0 and flag is column
        // 20. NOT NULL columns (userId, recId, homeworkId, publishTime) are read without an isNull
        // check. Nullable columns become null when NULL, and INTEGER flags become true for any
        // nonzero value.
        ReceivedHomework entity = new ReceivedHomework( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subjectName
            cursor.getString(offset + 3), // recId
            cursor.getString(offset + 4), // homeworkId
            cursor.getLong(offset + 5), // publishTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // senderName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // homeworkText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // descImg
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // read
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // join
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // hasWord
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // hasPic
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // hasMedia
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // withdrawn
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // hasAunnex
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // aunnexFileId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // suffix
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // existPic
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // existAudio
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20) // flag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReceivedHomework entity, int offset) {
        // Fills an existing instance instead of creating one, overwriting every field (with null
        // where the column is NULL) from the same column layout as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setSubjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecId(cursor.getString(offset + 3));
        entity.setHomeworkId(cursor.getString(offset + 4));
        entity.setPublishTime(cursor.getLong(offset + 5));
        entity.setSenderName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHomeworkText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRead(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setJoin(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setHasWord(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setHasPic(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setHasMedia(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setWithdrawn(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setHasAunnex(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setAunnexFileId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSuffix(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setExistPic(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setExistAudio(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setFlag(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ReceivedHomework entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the row id returned by the insert is the key value
        // itself, so it is stored in the entity and also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ReceivedHomework entity) {
        // A null entity yields a null key instead of throwing; an entity whose id is still unset
        // also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true: the entity has setters, so the base class may write into existing
        // instances, such as setting the key after insert.
        return true;
    }
    
}

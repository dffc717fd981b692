/*
 * Maps Bloodsedimentation beans to the BLOODSEDIMENTATION SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues fills a prepared statement
 * on save, and readEntity and readKey rebuild beans from cursor rows. With six columns, the
 * Properties ordinals, the CREATE TABLE column order, the bind indexes (ordinal plus one) and the
 * cursor offsets must all change together. Dates are stored as epoch milliseconds.
 */
package cn.selbelor.bhrw.dao.greendao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table BLOODSEDIMENTATION.
*/
public class BloodsedimentationDao extends AbstractDao<Bloodsedimentation, Long> {

    public static final String TABLENAME = "BLOODSEDIMENTATION";

    /**
     * Properties of entity Bloodsedimentation.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Id is the key, mapped to SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Value = new Property(2, Float.class, "value", false, "VALUE");
        public final static Property ExamDate = new Property(3, Date.class, "examDate", false, "EXAM_DATE");
        public final static Property CreateDate = new Property(4, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(5, Date.class, "updateDate", false, "UPDATE_DATE");
    }

    public BloodsedimentationDao(DaoConfig config) {
        super(config);
    }
    
    public BloodsedimentationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BLOODSEDIMENTATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'VALUE' REAL," + // 2: value
                "'EXAM_DATE' INTEGER," + // 3: examDate
                "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 4: createDate
                "'UPDATE_DATE' INTEGER NOT NULL );"); // 5: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BLOODSEDIMENTATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Bloodsedimentation entity) {
        // The statement can be reused across entities, so without clearing, a field skipped below
        // because it is null would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns a new row id to the INTEGER PRIMARY
        // KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        Float value = entity.getValue();
        if (value != null) {
            // The float is widened to double for the REAL column.
            stmt.bindDouble(3, value);
        }
 
        Date examDate = entity.getExamDate();
        if (examDate != null) {
            // Dates are bound as milliseconds since the epoch, as returned by Date.getTime.
            stmt.bindLong(4, examDate.getTime());
        }
        // Both dates are bound without a null check, so they must be set before saving; the UNIQUE
        // constraint also rejects a second row with the same createDate.
        stmt.bindLong(5, entity.getCreateDate().getTime());
        stmt.bindLong(6, entity.getUpdateDate().getTime());
    }

    @Override
    public Long getKey(Bloodsedimentation entity) {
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
    
    /** @inheritdoc */
    @Override
    public Bloodsedimentation readEntity(Cursor cursor, int offset) {
        // offset is the cursor column holding _id, and the other five columns follow in ordinal
        // order. A NULL column yields a null field, except for the two NOT NULL dates, which are
        // read directly.
        Bloodsedimentation entity = new Bloodsedimentation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // value
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // examDate
            new Date(cursor.getLong(offset + 4)), // createDate
            new Date(cursor.getLong(offset + 5)) // updateDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Bloodsedimentation entity, int offset) {
        // Overwrites every field of the given entity, setting a field to null whenever its column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setExamDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setCreateDate(new Date(cursor.getLong(offset + 4)));
        entity.setUpdateDate(new Date(cursor.getLong(offset + 5)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Bloodsedimentation entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so an entity inserted with a
        // null id now carries its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}

/*
 * Maps BodyFluid entities to the BODY_FLUID SQLite table for greenDAO's AbstractDao. Properties
 * gives each column an ordinal, and createTable lays out the columns in that order. bindValues
 * writes an entity into a statement at ordinal + 1, while readKey and both readEntity overloads
 * read a cursor row at offset + ordinal. Dates are stored as INTEGER milliseconds from
 * Date.getTime(). After an insert the base class calls updateKeyAfterInsert so the entity carries
 * its new row id, and getKey supplies that id for keyed operations.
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
 * DAO for table BODY_FLUID.
*/
public class BodyFluidDao extends AbstractDao<BodyFluid, Long> {

    public static final String TABLENAME = "BODY_FLUID";

    /**
     * Properties of entity bodyFluid.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only primary-key property. Its _id column is declared INTEGER PRIMARY KEY,
         * so SQLite assigns the value when it is left NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property InValue = new Property(2, Integer.class, "inValue", false, "IN_VALUE");
        public final static Property InType = new Property(3, String.class, "inType", false, "IN_TYPE");
        public final static Property OutValue = new Property(4, Integer.class, "outValue", false, "OUT_VALUE");
        public final static Property OutType = new Property(5, String.class, "outType", false, "OUT_TYPE");
        /**
         * The three Date properties live in INTEGER columns holding epoch milliseconds.
         */
        public final static Property ExamDate = new Property(6, Date.class, "examDate", false, "EXAM_DATE");
        public final static Property CreateDate = new Property(7, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(8, Date.class, "updateDate", false, "UPDATE_DATE");
    }


    public BodyFluidDao(DaoConfig config) {
        super(config);
    }
    
    public BodyFluidDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call repeat on an existing database without an SQL error.
        // CREATE_DATE is NOT NULL UNIQUE, so SQLite rejects a second row with the same creation
        // millisecond.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the BodyFluidDao.Properties ordinals. The bind index is the
        // ordinal + 1, and the cursor index is offset + ordinal. Reordering one of these means
        // reordering all of them.
        db.execSQL("CREATE TABLE " + constraint + "'BODY_FLUID' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                
                "'USER_ID' TEXT," + // 1: userId
                
                "'IN_VALUE' INTEGER," + // 2: inValue
                "'IN_TYPE' TEXT," + // 3: inType
                "'OUT_VALUE' INTEGER," + // 4: outValue
                "'OUT_TYPE' TEXT," + // 5: outType
                "'EXAM_DATE' INTEGER," + // 6: examDate
                "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 7: createDate
                "'UPDATE_DATE' INTEGER NOT NULL );"); // 8: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BODY_FLUID'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BodyFluid entity) {
        // The statement is reused between entities, so old values are cleared first. Any parameter
        // skipped below is then bound as NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, so the index is ordinal + 1: id (ordinal 0) goes to 1 and
        // inValue (ordinal 2) goes to 3. A null id leaves _id NULL so SQLite picks the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        
        Integer inValue = entity.getInValue();
        if (inValue != null) {
            // The Integer is widened to long, and the INTEGER column stores it unchanged.
            stmt.bindLong(3, inValue);
        }
 
        String inType = entity.getInType();
        if (inType != null) {
            stmt.bindString(4, inType);
        }
        
        Integer outValue = entity.getOutValue();
        if (outValue != null) {
            stmt.bindLong(5, outValue);
        }
 
        String outType = entity.getOutType();
        if (outType != null) {
            stmt.bindString(6, outType);
        }
 
        Date examDate = entity.getExamDate();
        if (examDate != null) {
            stmt.bindLong(7, examDate.getTime());
        }
        // There is no null check here. A null createDate or updateDate throws NullPointerException
        // before the statement runs, which matches the NOT NULL columns.
        stmt.bindLong(8, entity.getCreateDate().getTime());
        stmt.bindLong(9, entity.getUpdateDate().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start within the cursor row; id sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    
    /** @inheritdoc */
    @Override
    public BodyFluid readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first, because the primitive getters cannot
        // return null. For example, a NULL OUT_VALUE becomes outValue null rather than a number.
        // The two NOT NULL date columns are read directly.
        BodyFluid entity = new BodyFluid(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // inValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // inType
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // outValue
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // outType
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // examDate
            new Date(cursor.getLong(offset + 7)), // createDate
            new Date(cursor.getLong(offset + 8)) // updateDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BodyFluid entity, int offset) {
        // Applies the same column mapping to an existing instance. It overwrites every field, so
        // in-memory changes that were not saved are lost.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setInType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOutValue(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOutType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExamDate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setCreateDate(new Date(cursor.getLong(offset + 7)));
        entity.setUpdateDate(new Date(cursor.getLong(offset + 8)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BodyFluid entity, long rowId) {
        // rowId is the id SQLite reported for the insert. Because _id is INTEGER PRIMARY KEY, it
        // equals the stored _id, so the entity now matches its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BodyFluid entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations for this entity type.
        return true;
    }
    
}

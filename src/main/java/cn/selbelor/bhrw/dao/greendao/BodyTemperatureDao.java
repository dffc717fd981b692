/*
 * Maps BodyTemperature entities to the BODY_TEMPERATURE SQLite table for greenDAO's AbstractDao.
 * The ordinals in Properties fix the column order used by createTable, the 1-based bind indexes in
 * bindValues and the offset-based cursor reads in readKey and readEntity. The value is kept as
 * REAL, and dates are kept as INTEGER epoch milliseconds. After an insert, updateKeyAfterInsert
 * writes the new row id back into the entity, and getKey returns it for later keyed operations.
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
     * DAO for table BODY_TEMPERATURE.
     */
    public class BodyTemperatureDao extends AbstractDao<BodyTemperature, Long> {
    
        public static final String TABLENAME = "BODY_TEMPERATURE";

/**
         * Properties of entity bodyTemperature.<br/>
         * Can be used for QueryBuilder and for referencing column names.
         */
        public static class Properties {
            /**
             * An ordinal fixes both the bind index (ordinal + 1) and the cursor column (offset +
             * ordinal). For example, Value has ordinal 2, so it binds at 3 and is read at offset +
             * 2.
             */
            public final static Property Id = new Property(0, Long.class, "id", true, "_id");
            public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
            public final static Property Value = new Property(2, Float.class, "value", false, "VALUE");
            public final static Property ExamDate = new Property(3, Date.class, "examDate", false, "EXAM_DATE");
            public final static Property CreateDate = new Property(4, Date.class, "createDate", false, "CREATE_DATE");
            public final static Property UpdateDate = new Property(5, Date.class, "updateDate", false, "UPDATE_DATE");
        }
    
        public BodyTemperatureDao(DaoConfig config) {
            super(config);
        }
        
        public BodyTemperatureDao(DaoConfig config, DaoSession daoSession) {
            super(config, daoSession);
        }
    
        /** Creates the underlying database table. */
        public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
            // CREATE_DATE is NOT NULL UNIQUE, so two readings cannot share a creation millisecond.
            // IF NOT EXISTS makes repeated calls harmless.
            String constraint = ifNotExists? "IF NOT EXISTS ": "";
            // Column order must match the BodyTemperatureDao.Properties ordinals. The bind index
            // is the ordinal + 1, and the cursor index is offset + ordinal.
            db.execSQL("CREATE TABLE " + constraint + "'BODY_TEMPERATURE' (" +
                    "'_id' INTEGER PRIMARY KEY ," + // 0: id
                    
                    "'USER_ID' TEXT," + // 1: userId
                    
                    "'VALUE' REAL," + // 2: value
                    "'EXAM_DATE' INTEGER," + // 3: examDate
                    "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 4: createDate
                    
                    "'UPDATE_DATE' INTEGER NOT NULL );"); // 5: updateDate
        }
    
        /** Drops the underlying database table. */
        public static void dropTable(SQLiteDatabase db, boolean ifExists) {
            // With ifExists false, a missing table makes execSQL throw an SQLException.
            String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BODY_TEMPERATURE'";
            db.execSQL(sql);
        }
    
        /** @inheritdoc */
        @Override
        protected void bindValues(SQLiteStatement stmt, BodyTemperature entity) {
            // The reused statement is cleared first so that every parameter skipped below ends up
            // NULL.
            stmt.clearBindings();
     
            // A null id leaves _id NULL, and SQLite then assigns the next row id.
            Long id = entity.getId();
            if (id != null) {
                stmt.bindLong(1, id);
            }
     
            String userId = entity.getUserId();
            if (userId != null) {
                stmt.bindString(2, userId);
            }
            
            Float value = entity.getValue();
            if (value != null) {
                // The Float widens exactly to double for the REAL column, and getFloat narrows it
                // back on read. For example, 36.6f round-trips unchanged.
                stmt.bindDouble(3, value);
            }
     
            Date examDate = entity.getExamDate();
            if (examDate != null) {
                stmt.bindLong(4, examDate.getTime());
            }
            // createDate and updateDate are bound without a null check. A null value throws
            // NullPointerException, in line with the NOT NULL columns.
            stmt.bindLong(5, entity.getCreateDate().getTime());
     
  
            stmt.bindLong(6, entity.getUpdateDate().getTime());
        }
    
        @Override
        public Long readKey(Cursor cursor, int offset) {
            // The key is the first column of this entity's slice of the row, at offset + 0.
            return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        }    
     
        /** @inheritdoc */
        @Override
        public BodyTemperature readEntity(Cursor cursor, int offset) {
            // isNull guards each nullable column so that NULL comes back as null rather than a
            // number. The NOT NULL date columns at offset + 4 and + 5 are read directly.
            BodyTemperature entity = new BodyTemperature(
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
        public void readEntity(Cursor cursor, BodyTemperature entity, int offset) {
            // Overwrites every field of the given instance from the row, discarding unsaved
            // in-memory changes.
            entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
            entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
            entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
            entity.setExamDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
            entity.setCreateDate(new Date(cursor.getLong(offset + 4)));
            entity.setUpdateDate(new Date(cursor.getLong(offset + 5)));
         }
        
        /** @inheritdoc */
        @Override
        protected Long updateKeyAfterInsert(BodyTemperature entity, long rowId) {
            // Because _id is INTEGER PRIMARY KEY, rowId is the stored _id, so the entity now
            // identifies its row.
            entity.setId(rowId);
            return rowId;
        }
        
        /** @inheritdoc */
        @Override
        public Long getKey(BodyTemperature entity) {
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
            // Returning true allows the base class to update rows of this type.
            return true;
        }
    
}

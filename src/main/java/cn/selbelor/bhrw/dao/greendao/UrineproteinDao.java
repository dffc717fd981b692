package cn.selbelor.bhrw.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table URINEPROTEIN. */
public class UrineproteinDao extends AbstractDao<Urineprotein, Long> {

    public static final String TABLENAME = "URINEPROTEIN";

    /** Ordinals follow the column order of createTable and the readEntity offsets. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Value = new Property(2, Float.class, "value", false, "VALUE");
        public final static Property ExamDate = new Property(3, Date.class, "examDate", false, "EXAM_DATE");
        public final static Property CreateDate = new Property(4, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(5, Date.class, "updateDate", false, "UPDATE_DATE");
    }

    public UrineproteinDao(DaoConfig config) {
        super(config);
    }

    public UrineproteinDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'URINEPROTEIN' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT ," + // 1: userId
                "'VALUE' REAL ," + // 2: value
                "'EXAM_DATE' INTEGER ," + // 3: examDate
                "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 4: createDate
                "'UPDATE_DATE' INTEGER NOT NULL );"); // 5: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'URINEPROTEIN'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Urineprotein entity) {
        stmt.clearBindings();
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
            stmt.bindDouble(3, value);
        }
        Date examDate = entity.getExamDate();
        if (examDate != null) {
            stmt.bindLong(4, examDate.getTime());
        }
        stmt.bindLong(5, entity.getCreateDate().getTime());
        stmt.bindLong(6, entity.getUpdateDate().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Urineprotein readEntity(Cursor cursor, int offset) {
        return new Urineprotein(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2),
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)),
            new Date(cursor.getLong(offset + 4)),
            new Date(cursor.getLong(offset + 5)));
    }

    @Override
    public void readEntity(Cursor cursor, Urineprotein entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setExamDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setCreateDate(new Date(cursor.getLong(offset + 4)));
        entity.setUpdateDate(new Date(cursor.getLong(offset + 5)));
    }

    @Override
    protected Long updateKeyAfterInsert(Urineprotein entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Urineprotein entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

package cn.selbelor.bhrw.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table CURE_SCHEDULE. */
public class CureScheduleDao extends AbstractDao<CureSchedule, Long> {

    public static final String TABLENAME = "CURE_SCHEDULE";

    /** Ordinals follow the column order of createTable and the readEntity offsets. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Hospital = new Property(3, String.class, "hospital", false, "HOSPITAL");
        public final static Property Doctor = new Property(4, String.class, "doctor", false, "DOCTOR");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Enable = new Property(6, Boolean.class, "enable", false, "ENABLE");
        public final static Property ExamDate = new Property(7, Date.class, "examDate", false, "EXAM_DATE");
        public final static Property CreateDate = new Property(8, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(9, Date.class, "updateDate", false, "UPDATE_DATE");
    }

    public CureScheduleDao(DaoConfig config) {
        super(config);
    }

    public CureScheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CURE_SCHEDULE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT ," + // 1: userId
                "'NAME' TEXT ," + // 2: name
                "'HOSPITAL' TEXT ," + // 3: hospital
                "'DOCTOR' TEXT ," + // 4: doctor
                "'REMARK' TEXT ," + // 5: remark
                "'ENABLE' INTEGER ," + // 6: enable
                "'EXAM_DATE' INTEGER ," + // 7: examDate
                "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 8: createDate
                "'UPDATE_DATE' INTEGER NOT NULL );"); // 9: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CURE_SCHEDULE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CureSchedule entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String hospital = entity.getHospital();
        if (hospital != null) {
            stmt.bindString(4, hospital);
        }
        String doctor = entity.getDoctor();
        if (doctor != null) {
            stmt.bindString(5, doctor);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        Boolean enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(7, enable ? 1L : 0L);
        }
        Date examDate = entity.getExamDate();
        if (examDate != null) {
            stmt.bindLong(8, examDate.getTime());
        }
        stmt.bindLong(9, entity.getCreateDate().getTime());
        stmt.bindLong(10, entity.getUpdateDate().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CureSchedule readEntity(Cursor cursor, int offset) {
        return new CureSchedule(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0,
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)),
            new Date(cursor.getLong(offset + 8)),
            new Date(cursor.getLong(offset + 9)));
    }

    @Override
    public void readEntity(Cursor cursor, CureSchedule entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHospital(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDoctor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEnable(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setExamDate(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setCreateDate(new Date(cursor.getLong(offset + 8)));
        entity.setUpdateDate(new Date(cursor.getLong(offset + 9)));
    }

    @Override
    protected Long updateKeyAfterInsert(CureSchedule entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CureSchedule entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

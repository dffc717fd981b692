package cn.selbelor.bhrw.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table MEDI_REMINDER. */
public class MediReminderDao extends AbstractDao<MediReminder, Long> {

    public static final String TABLENAME = "MEDI_REMINDER";

    /** Ordinals follow the column order of createTable and the readEntity offsets. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property MediUnit = new Property(3, String.class, "mediUnit", false, "MEDI_UNIT");
        public final static Property TakeNum = new Property(4, Float.class, "takeNum", false, "TAKE_NUM");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Enable = new Property(6, Boolean.class, "enable", false, "ENABLE");
        public final static Property StartDate = new Property(7, Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(8, Date.class, "endDate", false, "END_DATE");
        public final static Property RemindTimes = new Property(9, String.class, "remindTimes", false, "REMIND_TIMES");
        public final static Property IntervalDays = new Property(10, Integer.class, "intervalDays", false, "INTERVAL_DAYS");
        public final static Property CreateDate = new Property(11, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(12, Date.class, "updateDate", false, "UPDATE_DATE");
    }

    public MediReminderDao(DaoConfig config) {
        super(config);
    }

    public MediReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MEDI_REMINDER' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT ," + // 1: userId
                "'NAME' TEXT ," + // 2: name
                "'MEDI_UNIT' TEXT ," + // 3: mediUnit
                "'TAKE_NUM' REAL ," + // 4: takeNum
                "'REMARK' TEXT ," + // 5: remark
                "'ENABLE' INTEGER ," + // 6: enable
                "'START_DATE' INTEGER ," + // 7: startDate
                "'END_DATE' INTEGER ," + // 8: endDate
                "'REMIND_TIMES' TEXT ," + // 9: remindTimes
                "'INTERVAL_DAYS' INTEGER ," + // 10: intervalDays
                "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 11: createDate
                "'UPDATE_DATE' INTEGER NOT NULL );"); // 12: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDI_REMINDER'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MediReminder entity) {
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
        String mediUnit = entity.getMediUnit();
        if (mediUnit != null) {
            stmt.bindString(4, mediUnit);
        }
        Float takeNum = entity.getTakeNum();
        if (takeNum != null) {
            stmt.bindDouble(5, takeNum);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        Boolean enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(7, enable ? 1L : 0L);
        }
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(8, startDate.getTime());
        }
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(9, endDate.getTime());
        }
        String remindTimes = entity.getRemindTimes();
        if (remindTimes != null) {
            stmt.bindString(10, remindTimes);
        }
        Integer intervalDays = entity.getIntervalDays();
        if (intervalDays != null) {
            stmt.bindLong(11, intervalDays);
        }
        stmt.bindLong(12, entity.getCreateDate().getTime());
        stmt.bindLong(13, entity.getUpdateDate().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MediReminder readEntity(Cursor cursor, int offset) {
        return new MediReminder(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0,
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)),
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10),
            new Date(cursor.getLong(offset + 11)),
            new Date(cursor.getLong(offset + 12)));
    }

    @Override
    public void readEntity(Cursor cursor, MediReminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMediUnit(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTakeNum(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEnable(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setStartDate(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setEndDate(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setRemindTimes(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIntervalDays(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCreateDate(new Date(cursor.getLong(offset + 11)));
        entity.setUpdateDate(new Date(cursor.getLong(offset + 12)));
    }

    @Override
    protected Long updateKeyAfterInsert(MediReminder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediReminder entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

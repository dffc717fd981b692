package cn.selbelor.bhrw.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table MORE_THINGS. */
public class MoreThingsDao extends AbstractDao<MoreThings, Long> {

    public static final String TABLENAME = "MORE_THINGS";

    /** Ordinals follow the column order of createTable and the readEntity offsets. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
        public final static Property NotifyTime = new Property(3, Date.class, "notifyTime", false, "NOTIFY_TIME");
        public final static Property Enable = new Property(4, Boolean.class, "enable", false, "ENABLE");
        public final static Property CreateDate = new Property(5, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(6, Date.class, "updateDate", false, "UPDATE_DATE");
    }

    public MoreThingsDao(DaoConfig config) {
        super(config);
    }

    public MoreThingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MORE_THINGS' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT ," + // 1: userId
                "'REMARK' TEXT ," + // 2: remark
                "'NOTIFY_TIME' INTEGER ," + // 3: notifyTime
                "'ENABLE' INTEGER ," + // 4: enable
                "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 5: createDate
                "'UPDATE_DATE' INTEGER NOT NULL );"); // 6: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MORE_THINGS'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MoreThings entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
        Date notifyTime = entity.getNotifyTime();
        if (notifyTime != null) {
            stmt.bindLong(4, notifyTime.getTime());
        }
        Boolean enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(5, enable ? 1L : 0L);
        }
        stmt.bindLong(6, entity.getCreateDate().getTime());
        stmt.bindLong(7, entity.getUpdateDate().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MoreThings readEntity(Cursor cursor, int offset) {
        return new MoreThings(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)),
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0,
            new Date(cursor.getLong(offset + 5)),
            new Date(cursor.getLong(offset + 6)));
    }

    @Override
    public void readEntity(Cursor cursor, MoreThings entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNotifyTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setEnable(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCreateDate(new Date(cursor.getLong(offset + 5)));
        entity.setUpdateDate(new Date(cursor.getLong(offset + 6)));
    }

    @Override
    protected Long updateKeyAfterInsert(MoreThings entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MoreThings entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

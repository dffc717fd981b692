package cn.selbelor.bhrw.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table IMINFO. */
public class IMinfoDao extends AbstractDao<IMinfo, Long> {

    public static final String TABLENAME = "IMINFO";

    /** Ordinals follow the column order of createTable and the readEntity offsets. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property To_siteuid = new Property(1, String.class, "to_siteuid", false, "TO_SITEUID");
        public final static Property From_siteuid = new Property(2, String.class, "from_siteuid", false, "FROM_SITEUID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property CreateDate = new Property(4, Date.class, "createDate", false, "CREATE_DATE");
    }

    public IMinfoDao(DaoConfig config) {
        super(config);
    }

    public IMinfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'IMINFO' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TO_SITEUID' TEXT ," + // 1: to_siteuid
                "'FROM_SITEUID' TEXT ," + // 2: from_siteuid
                "'CONTENT' TEXT ," + // 3: content
                "'CREATE_DATE' INTEGER );"); // 4: createDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMINFO'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IMinfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String to_siteuid = entity.getTo_siteuid();
        if (to_siteuid != null) {
            stmt.bindString(2, to_siteuid);
        }
        String from_siteuid = entity.getFrom_siteuid();
        if (from_siteuid != null) {
            stmt.bindString(3, from_siteuid);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(5, createDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IMinfo readEntity(Cursor cursor, int offset) {
        return new IMinfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
    }

    @Override
    public void readEntity(Cursor cursor, IMinfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTo_siteuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom_siteuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
    }

    @Override
    protected Long updateKeyAfterInsert(IMinfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMinfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

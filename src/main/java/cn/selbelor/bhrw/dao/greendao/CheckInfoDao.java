package cn.selbelor.bhrw.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table CHECK_INFO. */
public class CheckInfoDao extends AbstractDao<CheckInfo, Long> {

    public static final String TABLENAME = "CHECK_INFO";

    /** Ordinals follow the column order of createTable and the readEntity offsets. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property CheckType = new Property(4, Integer.class, "checkType", false, "CHECK_TYPE");
        public final static Property ExamDate = new Property(5, Date.class, "examDate", false, "EXAM_DATE");
        public final static Property CreateDate = new Property(6, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(7, Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property DossierId = new Property(8, long.class, "dossierId", false, "DOSSIER_ID");
    }

    private DaoSession daoSession;

    public CheckInfoDao(DaoConfig config) {
        super(config);
    }

    public CheckInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CHECK_INFO' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT ," + // 1: userId
                "'NAME' TEXT ," + // 2: name
                "'CONTENT' TEXT ," + // 3: content
                "'CHECK_TYPE' INTEGER ," + // 4: checkType
                "'EXAM_DATE' INTEGER ," + // 5: examDate
                "'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 6: createDate
                "'UPDATE_DATE' INTEGER NOT NULL ," + // 7: updateDate
                "'DOSSIER_ID' INTEGER NOT NULL );"); // 8: dossierId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHECK_INFO'");
    }

    @Override
    protected void attachEntity(CheckInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CheckInfo entity) {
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
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        Integer checkType = entity.getCheckType();
        if (checkType != null) {
            stmt.bindLong(5, checkType);
        }
        Date examDate = entity.getExamDate();
        if (examDate != null) {
            stmt.bindLong(6, examDate.getTime());
        }
        stmt.bindLong(7, entity.getCreateDate().getTime());
        stmt.bindLong(8, entity.getUpdateDate().getTime());
        stmt.bindLong(9, entity.getDossierId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CheckInfo readEntity(Cursor cursor, int offset) {
        return new CheckInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)),
            new Date(cursor.getLong(offset + 6)),
            new Date(cursor.getLong(offset + 7)),
            cursor.getLong(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, CheckInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCheckType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setExamDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setCreateDate(new Date(cursor.getLong(offset + 6)));
        entity.setUpdateDate(new Date(cursor.getLong(offset + 7)));
        entity.setDossierId(cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(CheckInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CheckInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** The check records of one dossier (Dossier's to-many relation). */
    public List<CheckInfo> _queryDossier_CheckInfos(Long dossierId) {
        return queryBuilder().where(Properties.DossierId.eq(dossierId)).list();
    }
}

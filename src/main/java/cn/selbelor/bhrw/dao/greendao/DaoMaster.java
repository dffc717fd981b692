package cn.selbelor.bhrw.dao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** Master of the "health" database: its schema (one table per DAO) and the sessions over it. */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of all 21 DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BloodPressureDao.createTable(db, ifNotExists);
        BloodGlucoseDao.createTable(db, ifNotExists);
        BodyTemperatureDao.createTable(db, ifNotExists);
        BodyFluidDao.createTable(db, ifNotExists);
        CureScheduleDao.createTable(db, ifNotExists);
        HealthRecordDao.createTable(db, ifNotExists);
        MediReminderDao.createTable(db, ifNotExists);
        MoreThingsDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        DossierDao.createTable(db, ifNotExists);
        CheckInfoDao.createTable(db, ifNotExists);
        DataCacheDao.createTable(db, ifNotExists);
        IMinfoDao.createTable(db, ifNotExists);
        CreatinineDao.createTable(db, ifNotExists);
        BloodsedimentationDao.createTable(db, ifNotExists);
        Complementc3Dao.createTable(db, ifNotExists);
        Complementc4Dao.createTable(db, ifNotExists);
        UrineproteinDao.createTable(db, ifNotExists);
        DsdnaDao.createTable(db, ifNotExists);
        DropDegreesDao.createTable(db, ifNotExists);
        AnaDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all 21 DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BloodPressureDao.dropTable(db, ifExists);
        BloodGlucoseDao.dropTable(db, ifExists);
        BodyTemperatureDao.dropTable(db, ifExists);
        BodyFluidDao.dropTable(db, ifExists);
        CureScheduleDao.dropTable(db, ifExists);
        HealthRecordDao.dropTable(db, ifExists);
        MediReminderDao.dropTable(db, ifExists);
        MoreThingsDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
        DossierDao.dropTable(db, ifExists);
        CheckInfoDao.dropTable(db, ifExists);
        DataCacheDao.dropTable(db, ifExists);
        IMinfoDao.dropTable(db, ifExists);
        CreatinineDao.dropTable(db, ifExists);
        BloodsedimentationDao.dropTable(db, ifExists);
        Complementc3Dao.dropTable(db, ifExists);
        Complementc4Dao.dropTable(db, ifExists);
        UrineproteinDao.dropTable(db, ifExists);
        DsdnaDao.dropTable(db, ifExists);
        DropDegreesDao.dropTable(db, ifExists);
        AnaDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /** For development: an upgrade drops all tables and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BloodPressureDao.class);
        registerDaoClass(BloodGlucoseDao.class);
        registerDaoClass(BodyTemperatureDao.class);
        registerDaoClass(BodyFluidDao.class);
        registerDaoClass(CureScheduleDao.class);
        registerDaoClass(HealthRecordDao.class);
        registerDaoClass(MediReminderDao.class);
        registerDaoClass(MoreThingsDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(DossierDao.class);
        registerDaoClass(CheckInfoDao.class);
        registerDaoClass(DataCacheDao.class);
        registerDaoClass(IMinfoDao.class);
        registerDaoClass(CreatinineDao.class);
        registerDaoClass(BloodsedimentationDao.class);
        registerDaoClass(Complementc3Dao.class);
        registerDaoClass(Complementc4Dao.class);
        registerDaoClass(UrineproteinDao.class);
        registerDaoClass(DsdnaDao.class);
        registerDaoClass(DropDegreesDao.class);
        registerDaoClass(AnaDao.class);
    }

    /** The identity scope is per session, so DaoSession.clear() has scopes to clear. */
    public DaoSession newSession() {
        return newSession(IdentityScopeType.Session);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}

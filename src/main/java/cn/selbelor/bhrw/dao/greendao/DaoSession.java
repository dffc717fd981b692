package cn.selbelor.bhrw.dao.greendao;

import a.a.a.a_2;
import a.a.a.c_2;
import a.a.a.e;
import a.a.a.k;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Holds one config and one DAO per entity table, 21 of each, and registers every DAO under its
 * entity class. Adding an entity means adding a config field, a DAO field, a line in each of the
 * constructor's three blocks, a line in clear() and a getter.
 */
public class DaoSession extends c_2 {
    
    private final e bloodPressureDaoConfig;
    private final e bloodGlucoseDaoConfig;
    private final e bodyTemperatureDaoConfig;
    private final e bodyFluidDaoConfig;
    private final e cureScheduleDaoConfig;
    private final e healthRecordDaoConfig;
    private final e mediReminderDaoConfig;
    private final e moreThingsDaoConfig;
    private final e mediaDaoConfig;
    private final e dossierDaoConfig;
    private final e checkInfoDaoConfig;
    private final e dataCacheDaoConfig;
    private final e iMinfoDaoConfig;
    private final e creatinineDaoConfig;
    private final e bloodsedimentationDaoConfig;
    private final e complementc3DaoConfig;
    private final e complementc4DaoConfig;
    private final e urineproteinDaoConfig;
    private final e dsdnaDaoConfig;
    private final e dropDegreesDaoConfig;
    private final e anaDaoConfig;

    private final BloodPressureDao bloodPressureDao;
    private final BloodGlucoseDao bloodGlucoseDao;
    private final BodyTemperatureDao bodyTemperatureDao;
    private final BodyFluidDao bodyFluidDao;
    private final CureScheduleDao cureScheduleDao;
    private final HealthRecordDao healthRecordDao;
    private final MediReminderDao mediReminderDao;
    private final MoreThingsDao moreThingsDao;
    private final MediaDao mediaDao;
    private final DossierDao dossierDao;
    private final CheckInfoDao checkInfoDao;
    private final DataCacheDao dataCacheDao;
    private final IMinfoDao iMinfoDao;
    private final CreatinineDao creatinineDao;
    private final BloodsedimentationDao bloodsedimentationDao;
    private final Complementc3Dao complementc3Dao;
    private final Complementc4Dao complementc4Dao;
    private final UrineproteinDao urineproteinDao;
    private final DsdnaDao dsdnaDao;
    private final DropDegreesDao dropDegreesDao;
    private final AnaDao anaDao;

    /**
     * Every DAO class listed below must have an entry in daoConfigMap. If one is missing, get
     * returns null and the call on it throws NullPointerException, so construction stops part way
     * and no session is returned.
     */
    public DaoSession(SQLiteDatabase db, k identityScopeType, Map<Class<? extends a_2<?, ?>>, e> daoConfigMap) {
        super(db);

        // Each config is taken from the map's entry and has a(identityScopeType) applied before
        // any DAO is built, so every DAO is handed a config that has already had it.
        bloodPressureDaoConfig = daoConfigMap.get(BloodPressureDao.class).a();
        bloodPressureDaoConfig.a(identityScopeType);

        bloodGlucoseDaoConfig = daoConfigMap.get(BloodGlucoseDao.class).a();
        bloodGlucoseDaoConfig.a(identityScopeType);

        bodyTemperatureDaoConfig = daoConfigMap.get(BodyTemperatureDao.class).a();
        bodyTemperatureDaoConfig.a(identityScopeType);

        bodyFluidDaoConfig = daoConfigMap.get(BodyFluidDao.class).a();
        bodyFluidDaoConfig.a(identityScopeType);

        cureScheduleDaoConfig = daoConfigMap.get(CureScheduleDao.class).a();
        cureScheduleDaoConfig.a(identityScopeType);

        healthRecordDaoConfig = daoConfigMap.get(HealthRecordDao.class).a();
        healthRecordDaoConfig.a(identityScopeType);

        mediReminderDaoConfig = daoConfigMap.get(MediReminderDao.class).a();
        mediReminderDaoConfig.a(identityScopeType);

        moreThingsDaoConfig = daoConfigMap.get(MoreThingsDao.class).a();
        moreThingsDaoConfig.a(identityScopeType);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).a();
        mediaDaoConfig.a(identityScopeType);

        dossierDaoConfig = daoConfigMap.get(DossierDao.class).a();
        dossierDaoConfig.a(identityScopeType);

        checkInfoDaoConfig = daoConfigMap.get(CheckInfoDao.class).a();
        checkInfoDaoConfig.a(identityScopeType);

        dataCacheDaoConfig = daoConfigMap.get(DataCacheDao.class).a();
        dataCacheDaoConfig.a(identityScopeType);

        iMinfoDaoConfig = daoConfigMap.get(IMinfoDao.class).a();
        iMinfoDaoConfig.a(identityScopeType);

        creatinineDaoConfig = daoConfigMap.get(CreatinineDao.class).a();
        creatinineDaoConfig.a(identityScopeType);

        bloodsedimentationDaoConfig = daoConfigMap.get(BloodsedimentationDao.class).a();
        bloodsedimentationDaoConfig.a(identityScopeType);

        complementc3DaoConfig = daoConfigMap.get(Complementc3Dao.class).a();
        complementc3DaoConfig.a(identityScopeType);

        complementc4DaoConfig = daoConfigMap.get(Complementc4Dao.class).a();
        complementc4DaoConfig.a(identityScopeType);

        urineproteinDaoConfig = daoConfigMap.get(UrineproteinDao.class).a();
        urineproteinDaoConfig.a(identityScopeType);

        dsdnaDaoConfig = daoConfigMap.get(DsdnaDao.class).a();
        dsdnaDaoConfig.a(identityScopeType);

        dropDegreesDaoConfig = daoConfigMap.get(DropDegreesDao.class).a();
        dropDegreesDaoConfig.a(identityScopeType);

        anaDaoConfig = daoConfigMap.get(AnaDao.class).a();
        anaDaoConfig.a(identityScopeType);

        // DAOs are built only after all configs are set up. Each receives this session while it is
        // still being constructed, so DAO fields assigned further down are still null at that
        // point.
        bloodPressureDao = new BloodPressureDao(bloodPressureDaoConfig, this);
        bloodGlucoseDao = new BloodGlucoseDao(bloodGlucoseDaoConfig, this);
        bodyTemperatureDao = new BodyTemperatureDao(bodyTemperatureDaoConfig, this);
        bodyFluidDao = new BodyFluidDao(bodyFluidDaoConfig, this);
        cureScheduleDao = new CureScheduleDao(cureScheduleDaoConfig, this);
        healthRecordDao = new HealthRecordDao(healthRecordDaoConfig, this);
        mediReminderDao = new MediReminderDao(mediReminderDaoConfig, this);
        moreThingsDao = new MoreThingsDao(moreThingsDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        dossierDao = new DossierDao(dossierDaoConfig, this);
        checkInfoDao = new CheckInfoDao(checkInfoDaoConfig, this);
        dataCacheDao = new DataCacheDao(dataCacheDaoConfig, this);
        iMinfoDao = new IMinfoDao(iMinfoDaoConfig, this);
        creatinineDao = new CreatinineDao(creatinineDaoConfig, this);
        bloodsedimentationDao = new BloodsedimentationDao(bloodsedimentationDaoConfig, this);
        complementc3Dao = new Complementc3Dao(complementc3DaoConfig, this);
        complementc4Dao = new Complementc4Dao(complementc4DaoConfig, this);
        urineproteinDao = new UrineproteinDao(urineproteinDaoConfig, this);
        dsdnaDao = new DsdnaDao(dsdnaDaoConfig, this);
        dropDegreesDao = new DropDegreesDao(dropDegreesDaoConfig, this);
        anaDao = new AnaDao(anaDaoConfig, this);

        // Each entity class is registered with exactly one DAO. Here the key is the entity class,
        // while daoConfigMap is keyed by the DAO class.
        registerDao(BloodPressure.class, bloodPressureDao);
        registerDao(BloodGlucose.class, bloodGlucoseDao);
        registerDao(BodyTemperature.class, bodyTemperatureDao);
        registerDao(BodyFluid.class, bodyFluidDao);
        registerDao(CureSchedule.class, cureScheduleDao);
        registerDao(HealthRecord.class, healthRecordDao);
        registerDao(MediReminder.class, mediReminderDao);
        registerDao(MoreThings.class, moreThingsDao);
        registerDao(Media.class, mediaDao);
        registerDao(Dossier.class, dossierDao);
        registerDao(CheckInfo.class, checkInfoDao);
        registerDao(DataCache.class, dataCacheDao);
        registerDao(IMinfo.class, iMinfoDao);
        registerDao(Creatinine.class, creatinineDao);
        registerDao(Bloodsedimentation.class, bloodsedimentationDao);
        registerDao(Complementc3.class, complementc3Dao);
        registerDao(Complementc4.class, complementc4Dao);
        registerDao(Urineprotein.class, urineproteinDao);
        registerDao(Dsdna.class, dsdnaDao);
        registerDao(DropDegrees.class, dropDegreesDao);
        registerDao(Ana.class, anaDao);
    }
    
    /**
     * Walks all 21 configs in the same order as the constructor. A config added to the constructor
     * but not here is left untouched by clear().
     */
    public void clear() {
        bloodPressureDaoConfig.b().a();
        bloodGlucoseDaoConfig.b().a();
        bodyTemperatureDaoConfig.b().a();
        bodyFluidDaoConfig.b().a();
        cureScheduleDaoConfig.b().a();
        healthRecordDaoConfig.b().a();
        mediReminderDaoConfig.b().a();
        moreThingsDaoConfig.b().a();
        mediaDaoConfig.b().a();
        dossierDaoConfig.b().a();
        checkInfoDaoConfig.b().a();
        dataCacheDaoConfig.b().a();
        iMinfoDaoConfig.b().a();
        creatinineDaoConfig.b().a();
        bloodsedimentationDaoConfig.b().a();
        complementc3DaoConfig.b().a();
        complementc4DaoConfig.b().a();
        urineproteinDaoConfig.b().a();
        dsdnaDaoConfig.b().a();
        dropDegreesDaoConfig.b().a();
        anaDaoConfig.b().a();
    }

    /**
     * Getters return the instances built in the constructor, so every call returns the same DAO
     * for the life of the session.
     */
    public AnaDao getAnaDao() {
        return anaDao;
    }

    public BloodGlucoseDao getBloodGlucoseDao() {
        return bloodGlucoseDao;
    }

    public BloodPressureDao getBloodPressureDao() {
        return bloodPressureDao;
    }

    public BloodsedimentationDao getBloodsedimentationDao() {
        return bloodsedimentationDao;
    }

    public BodyFluidDao getBodyFluidDao() {
        return bodyFluidDao;
    }

    public BodyTemperatureDao getBodyTemperatureDao() {
        return bodyTemperatureDao;
    }

    public CheckInfoDao getCheckInfoDao() {
        return checkInfoDao;
    }

    public Complementc3Dao getComplementc3Dao() {
        return complementc3Dao;
    }

    public Complementc4Dao getComplementc4Dao() {
        return complementc4Dao;
    }

    public CreatinineDao getCreatinineDao() {
        return creatinineDao;
    }

    public CureScheduleDao getCureScheduleDao() {
        return cureScheduleDao;
    }

    public DataCacheDao getDataCacheDao() {
        return dataCacheDao;
    }

    public DossierDao getDossierDao() {
        return dossierDao;
    }

    public DropDegreesDao getDropDegreesDao() {
        return dropDegreesDao;
    }

    public DsdnaDao getDsdnaDao() {
        return dsdnaDao;
    }

    public HealthRecordDao getHealthRecordDao() {
        return healthRecordDao;
    }

    public IMinfoDao getIMinfoDao() {
        return iMinfoDao;
    }

    public MediReminderDao getMediReminderDao() {
        return mediReminderDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

    public MoreThingsDao getMoreThingsDao() {
        return moreThingsDao;
    }

    public UrineproteinDao getUrineproteinDao() {
        return urineproteinDao;
    }

}

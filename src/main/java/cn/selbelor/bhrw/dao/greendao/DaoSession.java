/*
 * Builds and holds one DAO for each entity table, all sharing one SQLiteDatabase. The constructor
 * runs in three passes. It clones each DAO's config from the supplied map and sets its identity
 * scope, then creates each DAO with its config and this session, then registers each DAO under its
 * entity class so the base session can route generic entity calls to it. Entities such as Dossier
 * reach sibling DAOs through the getters here. clear() empties the identity scopes held by the
 * cloned configs.
 */
package cn.selbelor.bhrw.dao.greendao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Extends greenDAO's AbstractDaoSession. Every table below follows the same pattern of config,
 * DAO, registration and clear() call, so adding a table means touching each of those spots plus
 * adding a getter.
 */
public class DaoSession extends AbstractDaoSession {
    
    /**
     * Per-session clones of the configs from the constructor's map. They carry the identity scopes
     * that clear() empties, and each one is also held by the DAO built from it.
     */
    private final DaoConfig bloodPressureDaoConfig;
    private final DaoConfig bloodGlucoseDaoConfig;
    private final DaoConfig bodyTemperatureDaoConfig;
    private final DaoConfig bodyFluidDaoConfig;
    private final DaoConfig cureScheduleDaoConfig;
    private final DaoConfig healthRecordDaoConfig;
    private final DaoConfig mediReminderDaoConfig;
    private final DaoConfig moreThingsDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig dossierDaoConfig;
    private final DaoConfig checkInfoDaoConfig;
    private final DaoConfig dataCacheDaoConfig;
    private final DaoConfig iMinfoDaoConfig;
    private final DaoConfig creatinineDaoConfig;
    private final DaoConfig bloodsedimentationDaoConfig;
    private final DaoConfig complementc3DaoConfig;
    private final DaoConfig complementc4DaoConfig;
    private final DaoConfig urineproteinDaoConfig;
    private final DaoConfig dsdnaDaoConfig;
    private final DaoConfig dropDegreesDaoConfig;
    private final DaoConfig anaDaoConfig;

    /**
     * Each is built once in the constructor and never replaced, so each getter returns the same
     * instance for the life of the session.
     */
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
     * The map needs an entry for every DAO class used below. A missing entry makes get return
     * null, the following clone() throws NullPointerException, and the session is not built.
     * initIdentityScope is applied to the clone, not to the map's entry.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // Hands the database to AbstractDaoSession, whose generic methods run against it.
        super(db);

        // Each config is taken from the map's entry and has initIdentityScope(identityScopeType) applied before
        // any DAO is built, so every DAO is handed a config that has already had it.
        bloodPressureDaoConfig = daoConfigMap.get(BloodPressureDao.class).clone();
        bloodPressureDaoConfig.initIdentityScope(identityScopeType);

        bloodGlucoseDaoConfig = daoConfigMap.get(BloodGlucoseDao.class).clone();
        bloodGlucoseDaoConfig.initIdentityScope(identityScopeType);

        bodyTemperatureDaoConfig = daoConfigMap.get(BodyTemperatureDao.class).clone();
        bodyTemperatureDaoConfig.initIdentityScope(identityScopeType);

        bodyFluidDaoConfig = daoConfigMap.get(BodyFluidDao.class).clone();
        bodyFluidDaoConfig.initIdentityScope(identityScopeType);

        cureScheduleDaoConfig = daoConfigMap.get(CureScheduleDao.class).clone();
        cureScheduleDaoConfig.initIdentityScope(identityScopeType);

        healthRecordDaoConfig = daoConfigMap.get(HealthRecordDao.class).clone();
        healthRecordDaoConfig.initIdentityScope(identityScopeType);

        mediReminderDaoConfig = daoConfigMap.get(MediReminderDao.class).clone();
        mediReminderDaoConfig.initIdentityScope(identityScopeType);

        moreThingsDaoConfig = daoConfigMap.get(MoreThingsDao.class).clone();
        moreThingsDaoConfig.initIdentityScope(identityScopeType);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(identityScopeType);

        dossierDaoConfig = daoConfigMap.get(DossierDao.class).clone();
        dossierDaoConfig.initIdentityScope(identityScopeType);

        checkInfoDaoConfig = daoConfigMap.get(CheckInfoDao.class).clone();
        checkInfoDaoConfig.initIdentityScope(identityScopeType);

        dataCacheDaoConfig = daoConfigMap.get(DataCacheDao.class).clone();
        dataCacheDaoConfig.initIdentityScope(identityScopeType);

        iMinfoDaoConfig = daoConfigMap.get(IMinfoDao.class).clone();
        iMinfoDaoConfig.initIdentityScope(identityScopeType);

        creatinineDaoConfig = daoConfigMap.get(CreatinineDao.class).clone();
        creatinineDaoConfig.initIdentityScope(identityScopeType);

        bloodsedimentationDaoConfig = daoConfigMap.get(BloodsedimentationDao.class).clone();
        bloodsedimentationDaoConfig.initIdentityScope(identityScopeType);

        complementc3DaoConfig = daoConfigMap.get(Complementc3Dao.class).clone();
        complementc3DaoConfig.initIdentityScope(identityScopeType);

        complementc4DaoConfig = daoConfigMap.get(Complementc4Dao.class).clone();
        complementc4DaoConfig.initIdentityScope(identityScopeType);

        urineproteinDaoConfig = daoConfigMap.get(UrineproteinDao.class).clone();
        urineproteinDaoConfig.initIdentityScope(identityScopeType);

        dsdnaDaoConfig = daoConfigMap.get(DsdnaDao.class).clone();
        dsdnaDaoConfig.initIdentityScope(identityScopeType);

        dropDegreesDaoConfig = daoConfigMap.get(DropDegreesDao.class).clone();
        dropDegreesDaoConfig.initIdentityScope(identityScopeType);

        anaDaoConfig = daoConfigMap.get(AnaDao.class).clone();
        anaDaoConfig.initIdentityScope(identityScopeType);

        // DAOs are built only after every config is ready. Each one receives this session;
        // DossierDao keeps it so that loaded Dossier entities can reach other DAOs, for example
        // getCheckInfoDao() for their check-info list.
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

        // Registration maps each entity class to its DAO. AbstractDaoSession looks up the DAO by
        // an entity's class for calls such as insert(entity) or delete(entity), so an unregistered
        // entity class cannot go through those session-level calls.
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
     * Empties the cached entity instances of every table, so later loads build fresh objects from
     * the database instead of returning instances held from earlier queries. Rows in the database
     * are untouched.
     */
    public void clear() {
        // getIdentityScope returns the scope that initIdentityScope set on this session's clone in
        // the constructor.
        bloodPressureDaoConfig.getIdentityScope().clear();
        bloodGlucoseDaoConfig.getIdentityScope().clear();
        bodyTemperatureDaoConfig.getIdentityScope().clear();
        bodyFluidDaoConfig.getIdentityScope().clear();
        cureScheduleDaoConfig.getIdentityScope().clear();
        healthRecordDaoConfig.getIdentityScope().clear();
        mediReminderDaoConfig.getIdentityScope().clear();
        moreThingsDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        dossierDaoConfig.getIdentityScope().clear();
        checkInfoDaoConfig.getIdentityScope().clear();
        dataCacheDaoConfig.getIdentityScope().clear();
        iMinfoDaoConfig.getIdentityScope().clear();
        creatinineDaoConfig.getIdentityScope().clear();
        bloodsedimentationDaoConfig.getIdentityScope().clear();
        complementc3DaoConfig.getIdentityScope().clear();
        complementc4DaoConfig.getIdentityScope().clear();
        urineproteinDaoConfig.getIdentityScope().clear();
        dsdnaDaoConfig.getIdentityScope().clear();
        dropDegreesDaoConfig.getIdentityScope().clear();
        anaDaoConfig.getIdentityScope().clear();
    }

    /**
     * These getters hand out the instances built in the constructor; none of them creates a DAO or
     * touches the database.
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

    /**
     * Dossier.getCheckInfos uses this DAO to query a dossier's check infos on first access.
     */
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

    /**
     * Dossier.__setDaoSession calls this to get the DAO that its delete, refresh and update
     * methods delegate to; a null session leaves the entity detached.
     */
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

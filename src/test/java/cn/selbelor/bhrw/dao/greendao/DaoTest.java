package cn.selbelor.bhrw.dao.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.alibaba.fastjson.JSON;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DaoSession session;

    @Before
    public void setUp() {
        session = TestDb.fresh(app);
    }

    private static Date at(long ms) {
        return new Date(ms);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    public void recordOfEachKindReadsBackWithEveryColumn() {
        Object[][] kinds = {
                { session.getBloodPressureDao(), new BloodPressure(1L, "7", 120, 80, at(10), at(11), at(12)) },
                { session.getBloodGlucoseDao(), new BloodGlucose(2L, "7", true, 5.5f, at(20), at(21), at(22)) },
                { session.getBodyTemperatureDao(), new BodyTemperature(3L, "7", 36.5f, at(30), at(31), at(32)) },
                { session.getBodyFluidDao(), new BodyFluid(4L, "7", 900, "饮水", 800, "尿", at(40), at(41), at(42)) },
                { session.getBloodsedimentationDao(), new Bloodsedimentation(5L, "7", 15f, at(50), at(51), at(52)) },
                { session.getCreatinineDao(), new Creatinine(6L, "7", 80.5f, at(60), at(61), at(62)) },
                { session.getComplementc3Dao(), new Complementc3(7L, "7", 0.9f, at(70), at(71), at(72)) },
                { session.getComplementc4Dao(), new Complementc4(8L, "7", 0.2f, at(80), at(81), at(82)) },
                { session.getDsdnaDao(), new Dsdna(9L, "7", 12f, at(90), at(91), at(92)) },
                { session.getUrineproteinDao(), new Urineprotein(10L, "7", 0.5f, at(100), at(101), at(102)) },
                { session.getAnaDao(), new Ana(11L, "7", 1, at(110), at(111), at(112)) },
                { session.getDropDegreesDao(), new DropDegrees(12L, "7", 160, at(120), at(121), at(122)) },
                { session.getCureScheduleDao(), new CureSchedule(13L, "7", "复诊", "第一医院", "王医生", "空腹", true, at(130), at(131), at(132)) },
                { session.getMoreThingsDao(), new MoreThings(14L, "7", "买药", at(140), false, at(141), at(142)) },
                { session.getMediReminderDao(), new MediReminder(15L, "7", "泼尼松", "片", 2.5f, "饭后", true, at(150), at(151), "08:00,20:00", 2, at(152), at(153)) },
                { session.getHealthRecordDao(), new HealthRecord(16L, "7", "记录", "内容", at(160), at(161)) },
                { session.getMediaDao(), new Media(17L, "7", "a.png", at(170), at(171)) },
                { session.getIMinfoDao(), new IMinfo(18L, "2", "7", "你好", at(180)) },
                { session.getDataCacheDao(), new DataCache(19L, "{\"type\":\"entity\"}") } };
        for (int i = 0; i < kinds.length; i++) {
            Object[] kind = kinds[i];
            AbstractDao dao = (AbstractDao) kind[0];
            String written = JSON.toJSONString(kind[1]);
            dao.insert(kind[1]);
            session.clear();
            Object read = dao.load(Long.valueOf(i + 1)); // the ids above are 1, 2, 3...
            assertEquals(written, JSON.toJSONString(read));
        }
    }

    @Test
    public void repeatedCreateDateIsRefused() {
        session.getCreatinineDao().insert(new Creatinine(1L, "7", 80f, at(1), at(5), at(5)));
        try {
            session.getCreatinineDao().insert(new Creatinine(2L, "7", 90f, at(2), at(5), at(6)));
            fail();
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals(1, session.getCreatinineDao().count());
    }

    @Test
    public void queriesByUserDateRangeAndOrder() {
        CureScheduleDao dao = session.getCureScheduleDao();
        dao.insert(new CureSchedule(1L, "7", "a", "a", "d", "", true, at(3000), at(1), at(1)));
        dao.insert(new CureSchedule(2L, "7", "b", "b", "d", "", true, at(1000), at(2), at(2)));
        dao.insert(new CureSchedule(3L, "8", "c", "c", "d", "", true, at(2000), at(3), at(3)));
        dao.insert(new CureSchedule(4L, "7", "e", "e", "d", "", true, at(9000), at(4), at(4)));

        List<CureSchedule> mine = dao.queryBuilder().where(CureScheduleDao.Properties.UserId.eq("7"),
                CureScheduleDao.Properties.ExamDate.gt(at(500)), CureScheduleDao.Properties.ExamDate.lt(at(5000)))
                .orderAsc(CureScheduleDao.Properties.ExamDate).list();
        assertEquals(2, mine.size());
        assertEquals("b", mine.get(0).getName());
        assertEquals("a", mine.get(1).getName());
    }

    @Test
    public void dossierIsMadeOnceAndCheckRecordsHangOnIt() throws Exception {
        DossierDao dossiers = session.getDossierDao();
        Dossier dossier = CheckInfo.checkDossierAndInit(app, dossiers, "7");
        assertEquals(Long.valueOf(7), dossier.getId());
        assertEquals(DossierDao.DEFALUT_DOSSIER, dossier.getName());
        assertSame(dossier, CheckInfo.checkDossierAndInit(app, dossiers, "7"));
        assertEquals(1, dossiers.count());

        CheckInfoDao checks = session.getCheckInfoDao();
        CheckInfo check = new CheckInfo(null, "7", "血常规", "正常", 1, at(100), at(101), at(102), 7L);
        checks.insert(check);
        assertEquals(dossier.getCreateDate(), check.getDossier().getCreateDate());
        assertEquals(Arrays.asList(check), dossier.getCheckInfos());
        assertEquals(dossier.getCreateDate(), check.parseToJson().get("dossierId"));

        // A synced record names its dossier by the dossier's createDate.
        JSONObject json = new JSONObject(JSON.toJSONString(check.parseToJson()));
        json.put("createDate", 201);
        CheckInfo synced = new CheckInfo(app, json);
        assertEquals(7L, synced.getDossierId());

        CheckInfo detached = new CheckInfo(null, "7", "x", "y", 1, at(1), at(300), at(300), 7L);
        try {
            detached.getDossier();
            fail();
        } catch (DaoException expected) {
        }
        try {
            detached.delete();
            fail();
        } catch (DaoException expected) {
        }
        check.delete();
        assertEquals(0, checks.count());
        assertNotNull(dossiers.load(7L));
        assertTrue(dossier.getCheckInfos().contains(check)); // cached until reset
        dossier.resetCheckInfos();
        assertEquals(0, dossier.getCheckInfos().size());
    }
}

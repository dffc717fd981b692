package cn.selbelor.bhrw.dao.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.alibaba.fastjson.JSON;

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

    @Test
    public void syncedCheckRecordOfAnUnknownDossierGoesToTheUsersDossier() throws Exception {
        Dossier own = new Dossier(99L, "7", "我的病历夹", at(5), at(5));
        session.getDossierDao().insert(own);
        JSONObject json = new JSONObject().put("content", "正常").put("name", "血常规").put("checkType", 1)
                .put("examDate", 100).put("createDate", 101).put("updateDate", 102).put("userId", "7")
                .put("dossierId", 12345);
        assertEquals(99L, new CheckInfo(app, json).getDossierId());
    }
}

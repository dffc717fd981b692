package cn.selbelor.bhrw.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.dao.BaseEntity;
import cn.selbelor.bhrw.dao.greendao.Ana;
import cn.selbelor.bhrw.dao.greendao.BloodPressure;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.Media;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.SyncMessageFactory;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest extends ServerTest {
    private static final String LOGIN = "cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION";
    private DataSyncService service;

    private void login() throws Exception {
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
    }

    private void startService() {
        service = Robolectric.buildService(DataSyncService.class).create().get();
        relay();
    }

    /** Hands the service the intents the app started for it, as the system would. */
    private void relay() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DataSyncService.class.getName().equals(intent.getComponent().getClassName()))
                service.onStartCommand(intent, 0, 1);
        }
    }

    private void network(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", info));
        relay();
    }

    /** Calls the server's ApiData as the app's client does, and gives the reply's data. */
    private JSONObject apiData(Object... fields) throws Exception {
        AtomicReference<String> reply = new AtomicReference<String>();
        ApiClient.getInstance().post("ApiData", "", (s, body, c) -> reply.set(body), fields);
        TestServer.waitFor(() -> reply.get() != null);
        return new JSONObject(reply.get());
    }

    /** The rows another device would get from the server. */
    private JSONObject rowsOnServer() throws Exception {
        return apiData("action", "check_update", "data",
                SyncMessageFactory.buildRequest("getall", "get_data", "another", true)).getJSONObject("data");
    }

    /** Uploads a change as another device of the same user. */
    private void uploadFromAnotherDevice(String table, BaseEntity entity) throws Exception {
        JSONObject message = SyncMessageFactory.createMessage("add", table, entity);
        message.put("deviceId", "another");
        assertEquals(1, apiData("data", message).getInt("code"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Test
    public void recordsOfTheLoggedInUserReachTheServer() throws Exception {
        login();
        startService();
        Date now = new Date();
        Ana ana = new Ana(now.getTime(), "1", 1, now, now, now);
        session.getAnaDao().insert(ana);
        DataSyncService.uploadToService(app, SyncMessageFactory.createMessage("add", "ANA", ana));
        byte[] picture = { 1, 2, 3, 4 };
        FileOutputStream out = new FileOutputStream(AppDirectory.getRootPath() + "p1.png");
        out.write(picture);
        out.close();
        Media media = new Media(now.getTime(), "1", "p1.png", now, now);
        DataSyncService.uploadToService(app, SyncMessageFactory.createMessage("add", "MEDIA", media));
        relay();

        TestServer.waitFor(() -> rowsOnServer().has("MEDIA"));
        JSONObject row = rowsOnServer().getJSONArray("ANA").getJSONObject(0);
        assertEquals(1, row.getInt("value"));
        assertEquals(now.getTime(), row.getLong("examDate"));
        assertArrayEquals(picture, readAll(DataSyncService.getImageStream("1", "p1.png")));
        assertEquals(0, session.getDataCacheDao().count());
    }

    @Test
    public void changeMadeOfflineIsQueuedAndSentWhenTheNetworkComesBack() throws Exception {
        login();
        startService();
        network(ConnectivityManager.TYPE_MOBILE, false);
        Date now = new Date();
        CureSchedule visit = new CureSchedule(now.getTime(), "1", "复诊", "第一医院", "王医生", "", true, now, now, now);
        DataSyncService.uploadToService(app, SyncMessageFactory.createMessage("add", "CURE_SCHEDULE", visit));
        relay();
        assertEquals(1, session.getDataCacheDao().count());
        assertTrue(rowsOnServer().length() == 0);

        network(ConnectivityManager.TYPE_WIFI, true);

        TestServer.waitFor(() -> rowsOnServer().has("CURE_SCHEDULE"));
        assertEquals(0, session.getDataCacheDao().count());
    }

    @Test
    public void queueIsKeptWhileLoggedOut() {
        Date now = new Date();
        Ana ana = new Ana(now.getTime(), "1", 0, now, now, now);
        cn.selbelor.bhrw.healthexam.DataCacheStore.cacheData(app,
                SyncMessageFactory.createMessage("add", "ANA", ana).toString());

        startService();
        network(ConnectivityManager.TYPE_WIFI, true);

        assertEquals(1, session.getDataCacheDao().count());
    }

    @Test
    public void loginBringsRowsOfOtherDevicesAndArmsTheirAlarms() throws Exception {
        login();
        long future = System.currentTimeMillis() + 86400000L;
        Date now = new Date();
        BloodPressure held = new BloodPressure(1L, "1", 120, 80, now, new Date(1000), new Date(1000));
        uploadFromAnotherDevice("BLOOD_PRESSURE", held);
        uploadFromAnotherDevice("BLOOD_PRESSURE", new BloodPressure(2L, "1", 130, 85, now, new Date(2000), new Date(2000)));
        uploadFromAnotherDevice("ANA", new Ana(3L, "1", 1, null, new Date(3000), new Date(3000)));
        uploadFromAnotherDevice("CURE_SCHEDULE",
                new CureSchedule(4L, "1", "复诊", "第一医院", "王医生", "", true, new Date(future), new Date(4000), new Date(4000)));
        uploadFromAnotherDevice("MEDI_REMINDER", new MediReminder(5L, "1", "泼尼松", "片", 2f, "", true,
                new Date(0), null, "08:00,20:00", 1, new Date(5000), new Date(5000)));
        session.getBloodPressureDao().insert(held);
        startService();

        app.sendBroadcast(new Intent(LOGIN));
        relay();

        TestServer.waitFor(() -> session.getMediReminderDao().count() == 1);
        assertEquals(2, session.getBloodPressureDao().count());
        assertNull(session.getAnaDao().load(3L).getExamDate());
        assertEquals("第一医院", session.getCureScheduleDao().load(4L).getHospital());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(app.getSharedPreferences("devicefile", 0).getString("deviceId", "").length() > 0);
    }

    @Test
    public void logoutWipesTheLocalRecords() throws Exception {
        login();
        startService();
        Date now = new Date();
        session.getAnaDao().insert(new Ana(1L, "1", 1, now, now, now));
        session.getCureScheduleDao().insert(new CureSchedule(2L, "1", "a", "a", "b", "", true, now, now, now));
        app.getSharedPreferences("devicefile", 0).edit().putString("deviceId", "device9").commit();

        ApiClient.getInstance().logout();
        app.sendBroadcast(new Intent(LOGIN));
        relay();

        assertEquals(0, session.getAnaDao().count());
        assertEquals(0, session.getCureScheduleDao().count());
        assertEquals("", app.getSharedPreferences("devicefile", 0).getString("deviceId", null));
    }

    @Test
    public void diaryPictureIsUploadedAndFetchedBack() throws Exception {
        login();
        startService();
        byte[] picture = { 9, 8, 7 };
        File file = new File(AppDirectory.getRootPath() + "d1.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();
        Date now = new Date();
        JSONObject message = SyncMessageFactory.createMessage("add", "MEDIA", new Media(1L, "1", "d1.png", now, now));

        DataSyncService.uploadDiaryPicToService(app, message);
        relay();

        AtomicReference<InputStream> in = new AtomicReference<InputStream>();
        TestServer.waitFor(() -> {
            in.set(DataSyncService.getImageStream("1", "d1.png"));
            return in.get() != null;
        });
        assertArrayEquals(picture, readAll(in.get()));
        assertEquals("d1.png", new JSONArray(message.getString("value")).getJSONObject(0).getString("fileName"));
    }
}

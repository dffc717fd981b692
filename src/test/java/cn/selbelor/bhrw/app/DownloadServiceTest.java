package cn.selbelor.bhrw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ServiceBinder;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Test
    public void newerVersionIsDownloadedWithProgressAndThenInstalled() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        StubServer server = TestServer.start();
        // What the version check learns from the server.
        AtomicReference<String> reply = new AtomicReference<String>();
        ApiClient.getInstance().post("ApiPublic", "version", (s, body, c) -> reply.set(body));
        TestServer.waitFor(() -> reply.get() != null);
        JSONObject version = new JSONObject(reply.get()).getJSONObject("data");
        AppConfig.latestVersionCode = version.getString("version_code");
        AppConfig.updateUrl = version.getString("url");
        assertTrue(Integer.valueOf(AppConfig.latestVersionCode) > AppConfig.versionCode);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent()));

        ServiceBinder.getInstance().startUpdate(app);
        // Only the connection: the download's own messages are handled below.
        shadowOf(Looper.getMainLooper()).runOneTask();

        assertTrue(ServiceBinder.isBound);
        assertTrue(app.isUpdating());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(cn.selbelor.bhrw.R.string.update_download_ticker),
                shadowOf(notifications).getNotification(0).tickerText);
        TestServer.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(100, service.downloadProgress);
        assertEquals(204800, new File(DownloadService.apkFilePath).length());
        assertNull(shadowOf(notifications).getNotification(0));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        TestServer.stop(server);
    }
}

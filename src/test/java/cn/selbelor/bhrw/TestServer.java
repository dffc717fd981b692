package cn.selbelor.bhrw;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.selbelor.bhrw.util.ApiClient;
import stubserver.StubServer;

/** Starts the server stand-in on a free port and points the app's server setting at it. */
public class TestServer {
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        pointAt("http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static void pointAt(String domain) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ApiClient.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(ApiClient.SERVER_KEY, domain).commit();
        ApiClient.getInstance().init(app);
    }

    /** Runs the main looper until the condition holds (replies arrive from another thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

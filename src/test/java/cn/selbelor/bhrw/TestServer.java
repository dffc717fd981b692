package cn.selbelor.bhrw;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.selbelor.bhrw.dao.greendao.TestDb;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.SessionHelper;
import stubserver.StubServer;

/** Starts the server stand-in on a free port and points the app's server setting at it. */
public class TestServer {
    public static StubServer start() throws Exception {
        // The app keeps its database and chat socket for the process: a test starts with neither.
        SessionHelper.setListener(null);
        SessionHelper.release();
        StubServer server = StubServer.start(0);
        pointAt("http://127.0.0.1:" + server.getPort());
        TestDb.fresh(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Ends a test: the work that it started on other threads ends in it, then the server stops. */
    public static void stop(StubServer server) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (busy() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        server.stop();
    }

    /** Whether another thread runs the app's code: a request, an upload, a picture being read. */
    public static boolean busy() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                && Arrays.stream(e.getValue()).anyMatch(frame -> frame.getClassName().matches(
                        "cn\\.selbelor\\.bhrw\\..*|net\\.tsz\\.afinal\\..*|com\\.nostra13\\..*LoadAndDisplayImageTask.*")));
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

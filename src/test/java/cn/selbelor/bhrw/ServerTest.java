package cn.selbelor.bhrw;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.register.RegisterInfoTest;
import stubserver.StubServer;

/** A test against the server stand-in: it starts before each test on an empty database and stops after it. */
public abstract class ServerTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    protected DaoSession session;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        session = MyApplication.getDaoSession(app);
    }

    @After
    public void stopServer() throws Exception {
        TestServer.stop(server);
    }

    /** A test as the seeded user 张三 (1), logged in as the login screen does. */
    public abstract static class LoggedIn extends ServerTest {
        @Before
        public void logInTheSeededUser() throws Exception {
            RegisterInfoTest.login("13800000001", "123456");
        }
    }
}

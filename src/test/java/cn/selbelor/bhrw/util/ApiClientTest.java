package cn.selbelor.bhrw.util;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.selbelor.bhrw.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Test
    public void serverThatDoesNotAnswerGivesFailureAndEmptyBody() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TestServer.pointAt("http://127.0.0.1:" + port);
        final AtomicInteger status = new AtomicInteger();
        final AtomicReference<String> body = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, b, cookies) -> {
            status.set(s);
            body.set(b);
        });
        TestServer.waitFor(() -> status.get() != 0);

        assertEquals(ApiClient.STATUS_NO_REPLY, status.get());
        assertEquals("", body.get());
        assertEquals(false, ApiClient.getInstance().isLoggedIn());
    }
}

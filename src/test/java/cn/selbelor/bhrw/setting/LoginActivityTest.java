package cn.selbelor.bhrw.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.bhrw.HomeTab.NewMainActivity;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.message.TalknotifyService;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private void submit(String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void seededAccountLogsInAndLogsOut() throws Exception {
        submit("13800000001", "123456");
        TestServer.waitFor(() -> activity.isFinishing());

        ApiClient api = ApiClient.getInstance();
        assertTrue(api.isLoggedIn());
        assertEquals(1, api.getUid());
        assertEquals("张三", api.getUserName());
        assertTrue(api.getSession().getCookie().startsWith("sid="));
        UserSession session = new UserSession(activity);
        assertEquals("1", session.getUserId());
        assertEquals("张三", session.getName());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION", sent.getAction());

        // The session survives a restart of the client, and logging out clears it.
        api.init(RuntimeEnvironment.getApplication());
        assertTrue(api.isLoggedIn());
        api.logout();
        assertFalse(api.isLoggedIn());
        assertEquals(0, api.getUid());
        api.init(RuntimeEnvironment.getApplication());
        assertFalse(api.isLoggedIn());
    }

    @Test
    public void aLoginStartsTheMessageServiceAgainForTheUser() throws Exception {
        // Started logged out, as at a start: the main screen and the message service.
        ServiceController<TalknotifyService> service = Robolectric.buildService(TalknotifyService.class)
                .create().startCommand(0, 1);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        submit("13800000001", "123456");
        TestServer.waitFor(() -> activity.isFinishing());

        // The service is stopped and started again; as the system then does, it is made anew.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TalknotifyService.class.getName(), again.getComponent().getClassName());
        assertEquals(again, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        service.destroy();
        service = Robolectric.buildService(TalknotifyService.class, again).create().startCommand(0, 2);
        // Its chat socket opens for the user: the badge shows the unread notices.
        TextView badge = (TextView) main.findViewById(R.id.numTextView);
        TestServer.waitFor(() -> !badge.getText().toString().isEmpty());
        service.destroy();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        submit("13800000001", "wrong");
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ApiClient.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldSendsNoRequest() {
        submit("13800000001", "");

        assertEquals(activity.getString(R.string.login_empty_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

package cn.selbelor.bhrw.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selbelor.bhrw.HomeTab.NewMainActivity;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.message.TalknotifyService;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ServiceBinder;
import cn.selbelor.bhrw.util.SessionHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {
    private String logIn(String password) throws Exception {
        AtomicReference<String> reply = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", password, (s, body, c) -> reply.set(body));
        TestServer.waitFor(() -> reply.get() != null);
        JSONObject json = new JSONObject(reply.get());
        if (json.optInt("code") == 1)
            new UserSession(app).saveUser(json.getJSONObject("data"));
        return json.optString("msg");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutAfterConfirmingClearsTheSessionAndTheTabsShowTheGuest() throws Exception {
        logIn("123456");
        org.java_websocket.client.WebSocketClient chat = SessionHelper.getClient();
        TestServer.waitFor(chat::isOpen);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The index tab fetches the user into the session: its reply comes before the logout.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !loading.isShowing());
        ((RadioButton) main.findViewById(R.id.mineTab)).performClick();
        ShadowLooper.idleMainLooper();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("退出登录", text(settings, R.id.activity_set_logout_text));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.activity_set_modify_password).getVisibility());

        settings.findViewById(R.id.activity_set_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.exit_system), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(ApiClient.getInstance().isLoggedIn());
        TestServer.waitFor(chat::isClosed);
        assertEquals("0", new UserSession(app).getUserId());
        assertEquals(settings.getString(R.string.login_regist_onClick), text(settings, R.id.activity_set_logout_text));
        assertEquals(View.GONE, settings.findViewById(R.id.activity_set_modify_password).getVisibility());
        assertTrue(((RadioButton) main.findViewById(R.id.indexTab)).isChecked());
        assertEquals("游客", text(main, R.id.content_txt));
        assertEquals(settings.getString(R.string.login_regist_onClick), text(main, R.id.mineNameTxt));

        // Logged out, the same row is the way to log in.
        settings.findViewById(R.id.activity_set_logout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        logIn("123456");
        ModifypasswordActivity screen = Robolectric.buildActivity(ModifypasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("wrong");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("abcdef");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("abcdef");
        screen.findViewById(R.id.btn_modify_password).performClick();
        TestServer.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("abcdeg");
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("123456");
        screen.findViewById(R.id.btn_modify_password).performClick();
        assertEquals(screen.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("abcdef");
        screen.findViewById(R.id.btn_modify_password).performClick();
        TestServer.waitFor(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("账号或密码错误", logIn("123456"));
        assertEquals("ok", logIn("abcdef"));
    }

    @Test
    public void shareAboutCacheAndUpdateRows() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_set_share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("健康罗盘"));

        settings.findViewById(R.id.activity_set_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(text(aboutScreen, R.id.about_text).contains("版本 " + AppConfig.versionName));

        // The image cache is emptied. (The loader keeps the folder of the process's first start,
        // which is MyApplication's only in a real process.)
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "picture");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        settings.findViewById(R.id.activity_set_clear).performClick();
        assertFalse(cached.exists());
        assertEquals("0B", text(settings, R.id.activity_setting_cache_img_size));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // No newer version: nothing to download. A newer one: the download service is bound.
        AppConfig.latestVersionCode = "0";
        settings.findViewById(R.id.activity_set_update).performClick();
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
        AppConfig.latestVersionCode = String.valueOf(AppConfig.versionCode + 1);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.activity_set_update_badge).getVisibility());
        settings.findViewById(R.id.activity_set_update).performClick();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(ServiceBinder.connection));
        AppConfig.latestVersionCode = "0";
    }

    /** A chat message pushed to the message service; whether it alerts. */
    private boolean alerts() {
        TalknotifyService service = Robolectric.buildService(TalknotifyService.class).create().startCommand(0, 1).get();
        ApiClient.getInstance().receive("{\"type\":\"say\",\"from_siteuid\":2,\"name\":\"李四\",\"content\":\"你好\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = shadowOf(manager).getNotification(2) != null;
        manager.cancelAll();
        service.onDestroy();
        return shown;
    }

    @Test
    public void notificationSettingsChangeWhetherTheMessageServiceAlerts() throws Exception {
        logIn("123456");
        assertTrue(alerts());
        NotificasettingActivity screen = Robolectric.buildActivity(NotificasettingActivity.class).setup().get();
        CheckBox notify = (CheckBox) screen.findViewById(R.id.setting_notification_check);
        assertTrue(notify.isChecked());
        shadowOf(app).clearStartedServices();
        notify.performClick();
        // The service starts again to read the change.
        assertEquals(TalknotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(TalknotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(alerts());
        notify.performClick();
        assertTrue(alerts());
    }
}

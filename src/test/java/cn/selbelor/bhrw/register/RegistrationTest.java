package cn.selbelor.bhrw.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;
import stubserver.Self;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServerTest {
    private static final String PHONE = "13900000009";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The new account is logged in and goes on to MyStatusActivity with its uid. */
    static String registered(Activity a) throws Exception {
        TestServer.waitFor(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyStatusActivity.class.getName(), next.getComponent().getClassName());
        String uid = next.getStringExtra("uid");
        assertTrue(ApiClient.getInstance().isLoggedIn());
        assertEquals(uid, String.valueOf(ApiClient.getInstance().getUid()));
        assertEquals(uid, new UserSession(a).getUserId());
        return uid;
    }

    @Test
    public void registersByPhoneWithTheSmsCode() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.phone_input, PHONE);
        Button send = (Button) a.findViewById(R.id.sms_button);
        send.performClick();
        TestServer.waitFor(() -> !send.isEnabled());
        assertEquals("60秒", send.getText().toString());

        type(a, R.id.sms_input, Self.smsCode(PHONE));
        type(a, R.id.pwd, "secret1");
        type(a, R.id.confirm_pwd, "secret1");
        ((CheckBox) a.findViewById(R.id.cb_register_clause)).setChecked(true);
        a.findViewById(R.id.register).performClick();
        registered(a);

        // A minute later the code can be sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals(a.getString(R.string.get_code), send.getText().toString());
    }

    @Test
    public void phoneRegistrationRefusesEmptyFieldsNoClauseAndAWrongCode() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.phone_input, "2390000000");
        a.findViewById(R.id.sms_button).performClick();
        assertEquals("您输入的号码有误！", ShadowToast.getTextOfLatestToast());

        type(a, R.id.phone_input, PHONE);
        a.findViewById(R.id.sms_button).performClick();
        TestServer.waitFor(() -> Self.smsCode(PHONE) != null);
        a.findViewById(R.id.register).performClick();
        assertEquals("以上信息均为必填，请填写完整，否则无法提交！", ShadowToast.getTextOfLatestToast());

        type(a, R.id.sms_input, Self.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        type(a, R.id.pwd, "secret1");
        type(a, R.id.confirm_pwd, "secret1");
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.agree_clause), ShadowToast.getTextOfLatestToast());

        ((CheckBox) a.findViewById(R.id.cb_register_clause)).setChecked(true);
        a.findViewById(R.id.register).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(ApiClient.getInstance().isLoggedIn());
    }

    @Test
    public void registersByEmailButNotTwice() throws Exception {
        EmailRegisterActivity a = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
        type(a, R.id.email_input, "zhangsan@health.test");
        type(a, R.id.pwd, "secret1");
        type(a, R.id.confirm_pwd, "secret1");
        a.findViewById(R.id.register).performClick();
        TestServer.waitFor(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(a, R.id.email_input, "wangxiao@health.test");
        type(a, R.id.confirm_pwd, "secret2");
        a.findViewById(R.id.register).performClick();
        TestServer.waitFor(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));

        type(a, R.id.confirm_pwd, "secret1");
        a.findViewById(R.id.register).performClick();
        registered(a);
    }

    /** The login screen's register entry: phone, then code, nickname and password. */
    @Test
    public void registersInTwoStepsFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_title_right).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(Register_check_msg.class.getName(), open.getComponent().getClassName());

        Register_check_msg a = Robolectric.buildActivity(Register_check_msg.class, open).setup().get();
        type(a, R.id.phone_input_text, PHONE);
        a.findViewById(R.id.next_step_button).performClick();
        assertEquals(a.getString(R.string.agree_clause), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.service_clause_checkbox)).setChecked(true);
        a.findViewById(R.id.next_step_button).performClick();
        View codeStep = a.findViewById(R.id.step_verify_code_Layout);
        TestServer.waitFor(() -> codeStep.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.step_phone_input_layout).getVisibility());
        assertEquals("60秒后可重新发送", ((TextView) a.findViewById(R.id.countdown_view)).getText().toString());
        assertFalse(a.findViewById(R.id.resend_code_button).isEnabled());

        type(a, R.id.nickname_input_text, "小王");
        type(a, R.id.verify_code_input_text, Self.smsCode(PHONE));
        type(a, R.id.password_input_text, "secret1");
        a.findViewById(R.id.submit_button).performClick();
        registered(a);
        assertEquals("小王", new UserSession(a).getName());
    }

    @Test
    public void theEntryScreenLeadsToRegistering() {
        LoginChooseActivity a = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        a.findViewById(R.id.btn_to_register).performClick();
        assertTrue(a.isFinishing());
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromThePhoneStepReturnsToLogin() {
        Register_check_msg a = Robolectric.buildActivity(Register_check_msg.class).setup().get();
        a.findViewById(R.id.img_title_left_pic).performClick();
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClauseIsShown() {
        RegisterClauseActivity a = Robolectric.buildActivity(RegisterClauseActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.text_clause)).getText().toString().startsWith("健康管家服务条款"));
    }
}

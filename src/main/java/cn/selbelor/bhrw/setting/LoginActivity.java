package cn.selbelor.bhrw.setting;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.message.TalknotifyService;
import cn.selbelor.bhrw.register.Register_check_msg;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

/**
 * Logs in with an account and a password. On success the session holds the user, the message
 * service starts again for the user (its chat socket and callbacks), the login state change is
 * broadcast and the screen closes.
 */
public class LoginActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setCenterTitle(R.string.login_title);
        enableBackButton();
        setRightText(R.string.register);
        setRightBtnClickedListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Register_check_msg.class));
                finish();
            }
        });
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.login_empty_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = MyProgressDialog.createDialog(this);
        progressDialog.setMessage(getString(R.string.login_progress));
        progressDialog.show();
        ApiClient.getInstance().login(account, password, new LoginCallback());
    }

    private class LoginCallback implements ResponseCallback {
        public void execute(int status, String body, List<Cookie> cookies) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (status != ApiClient.STATUS_OK) {
                Toast.makeText(LoginActivity.this, R.string.prompt_connect_net_fail_hint,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                if (json.optInt("code") != 1) {
                    Toast.makeText(LoginActivity.this, json.optString("msg"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                new UserSession(LoginActivity.this).saveUser(json.getJSONObject("data"));
            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, R.string.prompt_connect_net_fail_hint,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Intent service = new Intent(LoginActivity.this, TalknotifyService.class);
            stopService(service);
            startService(service);
            sendBroadcast(new Intent("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION"));
            finish();
        }
    }
}

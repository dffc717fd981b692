package cn.selbelor.bhrw.setting;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

/** Changes the logged-in user's password on the server; the old one must be right. */
public class ModifypasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText oldPassword, newPassword, confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		setCenterTitle(R.string.setting_modify_password);
		enableBackButton();
		oldPassword = (EditText) findViewById(R.id.et_old_password);
		newPassword = (EditText) findViewById(R.id.et_new_password);
		confirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		findViewById(R.id.btn_modify_password).setOnClickListener(this);
	}

	public void onClick(View v) {
		String old = oldPassword.getText().toString();
		String fresh = newPassword.getText().toString();
		if (old.length() == 0 || fresh.length() == 0) {
			Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else if (!fresh.equals(confirmPassword.getText().toString())) {
			Toast.makeText(this, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
		} else {
			ApiClient.getInstance().changePassword(old, fresh, new ResponseCallback() {
				public void execute(int status, String body, List<Cookie> cookies) {
					String message = getString(R.string.prompt_connect_net_fail_hint);
					try {
						JSONObject json = new JSONObject(body);
						if (json.optInt("code") == 1) {
							Toast.makeText(ModifypasswordActivity.this, R.string.password_changed,
									Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						message = json.optString("msg", message);
					} catch (Exception e) {
						// no reply: the network message stays
					}
					Toast.makeText(ModifypasswordActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}

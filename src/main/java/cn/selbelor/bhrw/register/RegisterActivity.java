/*
 * Phone-number registration screen, and home of two helpers the other register screens reuse. The
 * user asks for an SMS code; on success, RegisterHandler runs a sixty-second countdown on the code
 * button. The user then submits the number, the code and the password twice, along with a uid kept
 * by UserSession. replyData turns any reply into its data object, or into null after showing the
 * reason. registered stores the new user, announces the login by broadcast and moves on to
 * MyStatusActivity.
 */
package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener{
	EditText phoneField;
	private EditText codeField;
	EditText passwordField;
	private EditText confirmField;
	private CheckBox agreeBox;
	private Button submitButton;
	private TextView emailRegisterLink;
	private TextView clauseLink;
	Button sendCodeButton;
	String uid;
	/**
	 * Seconds left on the resend countdown; set back to 60 once it reaches zero.
	 */
	int countdownSeconds=60;
	Boolean canResend=true;
	int countdown=0;
	
	Handler handler=new RegisterHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setLeftIcon(R.drawable.arrow_back);
		setCenterTitle(R.string.register);

		phoneField=(EditText) findViewById(R.id.phone_input);
		codeField=(EditText) findViewById(R.id.sms_input);
		passwordField=(EditText) findViewById(R.id.pwd);
		confirmField=(EditText) findViewById(R.id.confirm_pwd);
		submitButton=(Button) findViewById(R.id.register);
		agreeBox=(CheckBox) findViewById(R.id.cb_register_clause);
		clauseLink=(TextView) findViewById(R.id.tv_clause);
		sendCodeButton=(Button) findViewById(R.id.sms_button);
		emailRegisterLink=(TextView) findViewById(R.id.email_register_link);
		
		if(new UserSession(this).getUid(1)!=null){
			uid=new UserSession(this).getUid(1);
		}
		
		sendCodeButton.setOnClickListener(this);
		emailRegisterLink.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		clauseLink.setOnClickListener(this);
		setLeftBtnClickedListener(new RegisterBackListener(this));
	}

	@Override
	public void onClick(View v) {
		String code;
		String pwd;
		String confirm;
		switch (v.getId()) {
		case R.id.sms_button:
			// Only the length of 11 and a leading 1 are checked, not the other characters.
			if(phoneField.getText().length()!=11||phoneField.getText().charAt(0)!='1'){
				Toast.makeText(this, "您输入的号码有误！", Toast.LENGTH_SHORT).show();
			}else{
				ApiClient.getInstance().sendVerifyCode(phoneField.getText().toString(), new SendCodeCallback(this));
			}
			break;
		case R.id.email_register_link:
			Intent intent=new Intent(RegisterActivity.this, EmailRegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register:
			code=codeField.getText().toString();
			pwd=passwordField.getText().toString();
			confirm=confirmField.getText().toString().trim();
			
			// Only the code is logged; the password fields are masked.
			Log.e("commitInfo--->",code+";***;***");
			// All three fields must be non-empty; the confirm field is trimmed first, so spaces
			// alone count as empty there.
			if(code==null||pwd==null||confirm==null||code.length()==0||pwd.length()==0||confirm.length()==0){
				Toast.makeText(this, "以上信息均为必填，请填写完整，否则无法提交！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The clause box must be ticked before anything is sent.
			if(!agreeBox.isChecked()){
				Toast.makeText(this, R.string.agree_clause, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The button is disabled only while registerByPhone runs and is enabled again as soon
			// as it returns.
			submitButton.setEnabled(false);
			
			ApiClient.getInstance().registerByPhone(phoneField.getText().toString(), code, pwd, confirm, uid, new RegisterCallback(this));
			
			
			submitButton.setEnabled(true);
			
			break;
		case R.id.tv_clause:
			Intent intent2=new Intent(this,RegisterClauseActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
		
	}
	

	/**
	 * The data of a reply whose status is 1 and whose code is 1. Otherwise it shows the reason and
	 * gives null.
	 */
	static JSONObject replyData(Activity activity, int status, String body) {
		if (status != ApiClient.STATUS_OK) {
			Toast.makeText(activity, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			// optInt gives 0 for a missing or non-numeric code, so such replies count as failures.
			// Success gives data, or an empty object when data is absent or not an object, so
			// callers can treat null strictly as failure; e.g. {"code":1} yields {}, while
			// {"code":0,"msg":"m"} shows m and yields null.
			if (json.optInt("code") == 1)
				return json.optJSONObject("data") == null ? new JSONObject() : json.getJSONObject("data");
			Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any parse error, such as a body that is not JSON, is shown as a network failure.
			Toast.makeText(activity, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	/**
	 * A new account is logged in (ApiClient kept the session): the user goes on to choose a status.
	 */
	static void registered(Activity activity, JSONObject data) {
		new UserSession(activity).saveUser(data);
		activity.sendBroadcast(new Intent("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION"));
		// The uid handed on is data's uid, or an empty string when it is missing.
		activity.startActivity(new Intent(activity, MyStatusActivity.class).putExtra("uid", data.optString("uid")));
		activity.finish();
	}

	/** Counts the resend wait down on the code button, once a second. */
	static class RegisterHandler extends Handler {
		final RegisterActivity activity;

		RegisterHandler(RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Trace: the first message shows 60 and leaves 59, and each following second shows one
			// less, down to 1. The message that finds 0 resets the count to 60 and enables the
			// button again, sixty seconds after the start.
			if (activity.countdownSeconds > 0) {
				activity.canResend = false;
				activity.sendCodeButton.setEnabled(false);
				activity.sendCodeButton.setText(activity.countdownSeconds + "秒");
				activity.countdownSeconds--;
				sendEmptyMessageDelayed(0, 1000);
			} else {
				activity.countdownSeconds = 60;
				activity.canResend = true;
				activity.sendCodeButton.setEnabled(true);
				activity.sendCodeButton.setText(R.string.get_code);
			}
		}
	}

	static class SendCodeCallback implements ResponseCallback {
		final RegisterActivity activity;

		SendCodeCallback(RegisterActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// The countdown starts only when the server accepted the request to send a code.
			if (replyData(activity, status, body) != null)
				activity.handler.sendEmptyMessage(0);
		}
	}

	static class RegisterCallback implements ResponseCallback {
		final RegisterActivity activity;

		RegisterCallback(RegisterActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject data = replyData(activity, status, body);
			if (data != null)
				registered(activity, data);
		}
	}

	static class RegisterBackListener implements OnClickListener {
		final RegisterActivity activity;

		RegisterBackListener(RegisterActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}

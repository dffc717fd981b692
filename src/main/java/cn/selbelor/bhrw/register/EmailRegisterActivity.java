/*
 * Collects an email address and a password typed twice, and sends them to the email registration
 * call along with a uid kept by UserSession when one exists. A successful reply is handled by
 * RegisterActivity's shared helpers, which save the user and move on to the status screen. A
 * failed reply leaves the user here with a toast. Links switch to phone registration, replacing
 * this screen, or open the service clause on top of it.
 */
package cn.selbelor.bhrw.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class EmailRegisterActivity extends BaseActivity implements OnClickListener{
	
	EditText emailField;
	EditText passwordField;
	private EditText confirmField;
	private TextView phoneRegisterLink;
	private TextView clauseLink;
	private Button submitButton;
	String uid;
	Handler handler=new EmailRegisterHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_register);
		setLeftIcon(R.drawable.arrow_back);
		setCenterTitle(R.string.register);
		setLeftBtnClickedListener(new EmailBackListener(this));	
		
		emailField=(EditText) findViewById(R.id.email_input);
		phoneRegisterLink=(TextView) findViewById(R.id.phone_register_link);
		passwordField=(EditText) findViewById(R.id.pwd);
		confirmField=(EditText) findViewById(R.id.confirm_pwd);
		clauseLink=(TextView) findViewById(R.id.tv_clause);
		submitButton=(Button) findViewById(R.id.register);
		

		phoneRegisterLink.setOnClickListener(this);
		clauseLink.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// getUid(1) is read twice; uid stays null when it gives null, and the registration request
		// then carries that null.
		if(new UserSession(this).getUid(1)!=null){
			uid=new UserSession(this).getUid(1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_register_link:
			// Finishing here means the two registration screens swap rather than stack.
			Intent intent2=new Intent(EmailRegisterActivity.this, RegisterActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.tv_clause:
			// Not finished, so back from the clause returns to the filled-in form.
			Intent intent=new Intent(EmailRegisterActivity.this,RegisterClauseActivity.class);
			startActivity(intent);
			break;
		case R.id.register:
			// Both password fields are sent as typed; nothing is checked on this side before the
			// request.
			ApiClient.getInstance().registerByEmail(emailField.getText().toString(), passwordField.getText().toString(), confirmField.getText().toString(), uid, new EmailRegisterCallback(this));
			break;

		default:
			break;
		}
		
	}
	
	/** Replies come on the main thread, so this handler has nothing to hand over. */
	static class EmailRegisterHandler extends Handler {
		EmailRegisterHandler(EmailRegisterActivity activity) {
		}
	}

	static class EmailRegisterCallback implements ResponseCallback {
		final EmailRegisterActivity activity;

		EmailRegisterCallback(EmailRegisterActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// replyData shows the failure reason itself and gives null; only non-null data
			// completes the registration.
			JSONObject data = RegisterActivity.replyData(activity, status, body);
			if (data != null)
				RegisterActivity.registered(activity, data);
		}
	}

	static class EmailBackListener implements OnClickListener {
		final EmailRegisterActivity activity;

		EmailBackListener(EmailRegisterActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}

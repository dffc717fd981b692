/*
 * Signs up by phone in two panels, with step 0 for the phone panel and 1 for the code panel. The
 * next button needs the clause box ticked and an 11-character number starting with 1, then asks
 * ApiClient for a verify code; only a good reply swaps to the second panel and starts
 * RegisterCountdownHandler, which keeps the resend button disabled for 60 seconds. Submit sends
 * the phone, nickname, code and passwordEdit text through ApiClient.register, and a good reply
 * goes to RegisterActivity.registered. Back moves from the code panel to the phone panel, and from
 * the phone panel to LoginActivity.
 */
package cn.selbelor.bhrw.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class Register_check_msg extends BaseActivity implements OnClickListener {
	EditText phoneEdit;
	Button sendCodeButton;
	Button nextStepButton;
	EditText codeEdit;
	EditText passwordEdit;
	EditText nameEdit;

	private Button submitButton;

	TextView countdownView;
	LinearLayout phoneLayout;
	LinearLayout codeLayout;
	private TextView clauseLink;
	private CheckBox agreeCheckBox;

	@Override
	public void onBackPressed() {
		Animation slideinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.left_in);
		// Only the code panel has a panel before it; from the phone panel the screen is replaced
		// by LoginActivity.
		if (step == 1) {
			step -= 1;
			phoneLayout.setAnimation(slideinAnimation);
			phoneLayout.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.GONE);
		} else {
			startActivity(new Intent(Register_check_msg.this,
					LoginActivity.class));
			finish();
		}
	}

	/**
	 * Seconds left in the resend wait; the handler shows it, counts it down and sets it back to 60
	 * once it reaches 0.
	 */
	int countdownSeconds = 60;
	/**
	 * False while the countdown runs, true once it ends.
	 */
	Boolean canResend = true;
	/**
	 * 0 while the phone panel shows, 1 for the code panel; onBackPressed reads it.
	 */
	int step = 0;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Animation slideinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left);
		switch (id) {

		case R.id.next_step_button:
			// Set before the checks; a failed code request puts it back to 0 in
			// NextStepCodeCallback.
			step = 1;
			if (!agreeCheckBox.isChecked()) {
				Toast.makeText(this, getString(R.string.agree_clause),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Disabled so a second tap cannot send another request while one is out; the callback
			// or a rejected number enables it again.
			nextStepButton.setEnabled(false);
			// The only number check is exactly 11 characters with a leading 1, so a 10-digit entry
			// or one starting with 0 is refused without a request.
			if (phoneEdit.getText().length() == 11
					&& phoneEdit.getText().charAt(0) == '1') {
				ApiClient.getInstance().sendVerifyCode(
						phoneEdit.getText().toString(),
						new NextStepCodeCallback(this, slideinAnimation));
			} else {
				nextStepButton.setEnabled(true);
				Toast.makeText(this, "您输入的号码有误！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.submit_button:
			String nickName = nameEdit.getText().toString();

			String modeCode = codeEdit.getText().toString();
			String sex = passwordEdit.getText().toString().trim();

			// All three must be non-empty; only the passwordEdit text is trimmed, so spaces alone
			// there count as empty while a nickname of spaces passes.
			if (nickName.isEmpty() || modeCode.isEmpty() || sex.isEmpty()) {
				Toast.makeText(this, "以上信息均为必填，请填写完整，否则无法提交！",
						Toast.LENGTH_SHORT).show();
			} else {
				submitButton.setEnabled(false);
				ApiClient.getInstance().register(
						phoneEdit.getText().toString(),
						nickName,
						modeCode,
						sex,
						"",
						new RegisterSubmitCallback(this));
				// Enabled again as soon as the request is handed to ApiClient, not when the reply
				// arrives.
				submitButton.setEnabled(true);

			}

			break;

		case R.id.service_clause_link:
			startActivity(new Intent().setClass(this,
					RegisterClauseActivity.class));

			break;
		case R.id.resend_code_button:
			// Sends to whatever the phone field now holds, with no format check; the countdown
			// keeps this button disabled between sends.
			ApiClient.getInstance().sendVerifyCode(
					phoneEdit.getText().toString(),
					new ResendCodeCallback(this));

			break;
		default:
			break;
		}
	}

	Handler handler = new RegisterCountdownHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_check_msg);

		setCenterTitle(R.string.register_title);
		setLeftIcon(R.drawable.back_btn);
		// The title-bar back icon runs the same logic as the system back key.
		setLeftBtnClickedListener(new CheckMsgBackListener(this));

		phoneLayout = (LinearLayout) findViewById(R.id.step_phone_input_layout);
		phoneEdit = (EditText) findViewById(R.id.phone_input_text);
		nextStepButton = (Button) findViewById(R.id.next_step_button);
		codeLayout = (LinearLayout) findViewById(R.id.step_verify_code_Layout);
		nameEdit = (EditText) findViewById(R.id.nickname_input_text);
		codeEdit = (EditText) findViewById(R.id.verify_code_input_text);
		passwordEdit = (EditText) findViewById(R.id.password_input_text);
		submitButton = (Button) findViewById(R.id.submit_button);
		countdownView = (TextView) findViewById(R.id.countdown_view);
		agreeCheckBox = (CheckBox) findViewById(R.id.service_clause_checkbox);
		clauseLink = (TextView) findViewById(R.id.service_clause_link);
		// 重发按钮
		sendCodeButton = (Button) findViewById(R.id.resend_code_button);

		nextStepButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		clauseLink.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Register_check_msg"); // 统计页面
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Register_check_msg");
		MobclickAgent.onResume(this);
	}

	/** Counts the resend wait down once a second; the resend button waits for it. */
	static class RegisterCountdownHandler extends Handler {
		final Register_check_msg activity;

		RegisterCountdownHandler(Register_check_msg activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// One tick per message: while seconds remain it shows them, decrements and reposts
			// itself a second later; starting from 60, the text runs from 60 down to 1, and the
			// next tick, at 0, resets the count and enables resend.
			if (activity.countdownSeconds > 0) {
				activity.canResend = false;
				activity.sendCodeButton.setEnabled(false);
				activity.countdownView.setText(activity.countdownSeconds + "秒后可重新发送");
				activity.countdownSeconds--;
				sendEmptyMessageDelayed(0, 1000);
			} else {
				activity.countdownSeconds = 60;
				activity.canResend = true;
				activity.sendCodeButton.setEnabled(true);
				activity.countdownView.setText("");
			}
		}
	}

	static class NextStepCodeCallback implements ResponseCallback {
		final Register_check_msg activity;
		final Animation slideIn;

		NextStepCodeCallback(Register_check_msg activity, Animation slideIn) {
			this.activity = activity;
			this.slideIn = slideIn;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// Enabled first so the button works again whatever the reply.
			activity.nextStepButton.setEnabled(true);
			if (RegisterActivity.replyData(activity, status, body) == null) {
				activity.step = 0;
				return;
			}
			// Only a good reply swaps panels and starts the countdown with an immediate first
			// tick.
			activity.phoneLayout.setVisibility(View.GONE);
			activity.codeLayout.setVisibility(View.VISIBLE);
			activity.codeLayout.setAnimation(slideIn);
			activity.handler.sendEmptyMessage(0);
		}
	}

	static class ResendCodeCallback implements ResponseCallback {
		final Register_check_msg activity;

		ResendCodeCallback(Register_check_msg activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A failed resend leaves the countdown idle, so the button stays enabled for another
			// try.
			if (RegisterActivity.replyData(activity, status, body) != null)
				activity.handler.sendEmptyMessage(0);
		}
	}

	static class RegisterSubmitCallback implements ResponseCallback {
		final Register_check_msg activity;

		RegisterSubmitCallback(Register_check_msg activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A failed reply leaves the user on the code panel.
			JSONObject data = RegisterActivity.replyData(activity, status, body);
			if (data != null)
				RegisterActivity.registered(activity, data);
		}
	}

	static class CheckMsgBackListener implements OnClickListener {
		final Register_check_msg activity;

		CheckMsgBackListener(Register_check_msg activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.onBackPressed();
		}
	}
}

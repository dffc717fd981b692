/*
 * Collects a profile in five panels shown one at a time, with currentStep (0 to 4) naming the
 * visible one: the first picks the sex, the fourth needs a birthday and the fifth holds the
 * hospital choice and submit. Forward buttons set currentStep and swap panels; both back paths
 * step it down by one and leave once it drops below 0. A hospital arrives through a chain:
 * ChooseproviActivity, then a CITY_CHANGE_ACTION broadcast that fills the city and opens
 * SearchHospitalActivity, whose result code 115 sets hospitalId and hospitalName. The status extra
 * decides where leaving and a saved submit lead.
 */
package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.right.relativetypeActivity;
import cn.selbelor.bhrw.self.CalendarDialog;
import cn.selbelor.bhrw.self.ChooseproviActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class RegisterInfoActivity extends Activity implements OnClickListener {
	Context context;
	String userFuid;
	private LinearLayout maleOption;
	private LinearLayout femaleOption;
	private LinearLayout stepOneLayout;
	private LinearLayout stepTwoLayout;
	private RelativeLayout stepThreeLayout;// 地区步骤
	private LinearLayout stepFiveLayout;
	private ImageView sexIcon;
	private ImageView stepTwoIcon;
	private ImageView birthdayIcon;

	private Button secondNextButton;
	private Button thirdNextButton;
	private Button fourthNextButton;
	private Button submitButton;

	Button chooseProvinceButton;
	TextView cityView;
	TextView nameView;
	private TextView birthdayView;
	private TextView titleView;
	private ImageView backButton;
	ObservableHorizontalScrollView stepScroller;
	ObservableScrollView contentScroller;
	private LinearLayout stepFourLayout;
	/**
	 * Reloaded on every click; onBackPressed reuses whatever animation the last click loaded.
	 */
	private Animation stepAnimation;

	/**
	 * 1 or 2. Any other value, such as the 0 that onCreate reads when status is -1 and no sex
	 * extra came, shows the man icons on later panels and keeps the step bar at its start.
	 */
	private int sex = 1;

	private int currentStep = 0; // 当前注册步骤：0 到 4
	String hospitalId;
	String hospitalName;
	private String sourceActivity;// 调用此页面的Activity

	private RegisterCityChangeReceiver cityChangeReceiver;// 城市修改广播接收器，接收在更改页面中更改过城市后的广播

	/**
	 * Read from the intent with 0 as default. Leaving below panel 0 opens relativetypeActivity for
	 * 2, just closes for -1 and opens MyStatusActivity otherwise; after a saved submit, 0 leads to
	 * SetHeadFinishActivity and any other value to ChooseDisorderActivity.
	 */
	int status = 0;// 传值 -1表示从“我的”调入
	/**
	 * Shown while the submit request runs; RegisterInfoSubmitCallback dismisses it.
	 */
	ProgressDialog progressDialog;
	Handler handler = new RegisterInfoHandler(this);

	@Override
	public void onBackPressed() {
		// Steps back one panel and restores the title that panel gets on the way forward; e.g.
		// from the birthday panel (3) it drops to 2 and shows the third panel again. From panel 0
		// it drops to -1 and leaves, handing status to the next screen.
		currentStep -= 1;
		if (currentStep == 3) {
			titleView.setText(getString(R.string.mine5));
			stepFiveLayout.setVisibility(View.GONE);
			stepFourLayout.setVisibility(View.VISIBLE);
			stepFourLayout.setAnimation(stepAnimation);

		} else if (currentStep == 2) {
			titleView.setText(getString(R.string.mine3));
			stepFourLayout.setVisibility(View.GONE);
			stepThreeLayout.setVisibility(View.VISIBLE);
			stepThreeLayout.setAnimation(stepAnimation);
		} else if (currentStep == 1) {
			titleView.setText(getString(R.string.mine2));
			stepThreeLayout.setVisibility(View.GONE);
			stepTwoLayout.setVisibility(View.VISIBLE);
			stepTwoLayout.setAnimation(stepAnimation);
		} else if (currentStep == 0) {
			titleView.setText(getString(R.string.mine1));
			stepTwoLayout.setVisibility(View.GONE);
			stepOneLayout.setVisibility(View.VISIBLE);
			stepOneLayout.setAnimation(stepAnimation);
		} else {
			Intent intent = new Intent();
			if (status == 2) {
				intent.setClass(RegisterInfoActivity.this,
						relativetypeActivity.class);
				intent.putExtra("status", status);
				startActivity(intent);
			} else if (status == -1) {
				finish();
			} else {
				intent.setClass(RegisterInfoActivity.this,
						MyStatusActivity.class);
				intent.putExtra("status", status);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Animation slideinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left);
		stepAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		switch (id) {
		case R.id.back_button:
			// Same steps as onBackPressed; the two copies must be changed together or the
			// title-bar arrow and the system back key will disagree.
			currentStep -= 1;
			if (currentStep == 3) {
				titleView.setText(getString(R.string.mine5));
				stepFiveLayout.setVisibility(View.GONE);
				stepFourLayout.setVisibility(View.VISIBLE);
				stepFourLayout.setAnimation(stepAnimation);
			} else if (currentStep == 2) {
				titleView.setText(getString(R.string.mine3));
				stepFourLayout.setVisibility(View.GONE);
				stepThreeLayout.setVisibility(View.VISIBLE);
				stepThreeLayout.setAnimation(stepAnimation);
			} else if (currentStep == 1) {
				titleView.setText(getString(R.string.mine2));
				stepThreeLayout.setVisibility(View.GONE);
				stepTwoLayout.setVisibility(View.VISIBLE);
				stepTwoLayout.setAnimation(stepAnimation);
			} else if (currentStep == 0) {
				titleView.setText(getString(R.string.mine1));
				stepTwoLayout.setVisibility(View.GONE);
				stepOneLayout.setVisibility(View.VISIBLE);
				stepOneLayout.setAnimation(stepAnimation);
			} else {
				Intent intent = new Intent();
				if (status == 2) {
					intent.setClass(RegisterInfoActivity.this,
							relativetypeActivity.class);
					intent.putExtra("status", status);
					startActivity(intent);
				} else if (status == -1) {
					finish();
				} else {
					intent.setClass(RegisterInfoActivity.this,
							MyStatusActivity.class);
					intent.putExtra("status", status);
					startActivity(intent);
				}
				finish();
			}
			break;
		case R.id.male_option:
			// Both sex options jump straight to panel 1, recording the choice that the later icons
			// and the step bar position depend on.
			currentStep = 1;
			sex = 1;
			titleView.setText(getString(R.string.mine2));
			stepOneLayout.setVisibility(View.GONE);
			scrollToStep(sex);
			sexIcon.setImageResource(R.drawable.reg_step1_icon_man);
			stepTwoLayout.setVisibility(View.VISIBLE);
			stepTwoLayout.setAnimation(slideinAnimation);
			break;
		case R.id.female_option:
			currentStep = 1;
			sex = 2;
			titleView.setText(getString(R.string.mine2));
			sexIcon.setImageResource(R.drawable.reg_step1_icon_woman);
			stepOneLayout.setVisibility(View.GONE);
			scrollToStep(sex);
			stepTwoLayout.setVisibility(View.VISIBLE);
			stepTwoLayout.setAnimation(slideinAnimation);
			break;
		case R.id.btn_second_next:
			// The icon is picked from sex each time this button is pressed, so a sex changed after
			// going back shows when moving forward again.
			currentStep = 2;
			titleView.setText(getString(R.string.mine3));
			if (sex == 2) {
				stepTwoIcon.setImageResource(R.drawable.reg_step1_icon_woman);
			} else {
				stepTwoIcon.setImageResource(R.drawable.reg_step1_icon_man);
			}
			scrollToStep(sex);
			stepTwoLayout.setVisibility(View.GONE);
			stepThreeLayout.setVisibility(View.VISIBLE);
			stepThreeLayout.setAnimation(slideinAnimation);
			break;
		case R.id.btn_third_next:
			currentStep = 3;
			titleView.setText(getString(R.string.mine5));
			if (sex == 2) {
				birthdayIcon
						.setImageResource(R.drawable.reg_step1_icon_woman);
			} else {
				birthdayIcon
						.setImageResource(R.drawable.reg_step1_icon_man);

			}
			stepThreeLayout.setVisibility(View.GONE);
			stepFourLayout.setVisibility(View.VISIBLE);
			stepFourLayout.setAnimation(slideinAnimation);
			break;

		case R.id.birthdayEditText:
			// Handed birthdayView, the view that the fourth-panel check and submit read.
			CalendarDialog mBirthdayPop = CalendarDialog.createDialog(
					RegisterInfoActivity.this, birthdayView);
			mBirthdayPop.setTitile("选择日期");
			// 在底部显示弹窗
			mBirthdayPop.setGravity(Gravity.BOTTOM);
			mBirthdayPop.show();
			break;
		case R.id.btn_fourth_next:
			// Birthday text still equal to the R.string.birthday placeholder means no date was
			// chosen; the same string is toasted and currentStep stays 3.
			if (birthdayView.getText().toString()
					.equals(getString(R.string.birthday))) {
				Toast.makeText(RegisterInfoActivity.this, R.string.birthday,
						Toast.LENGTH_SHORT).show();
			} else {
				currentStep = 4;
				titleView.setText(getString(R.string.mine6));
				stepFourLayout.setVisibility(View.GONE);

				stepFiveLayout.setVisibility(View.VISIBLE);
				stepFiveLayout.setAnimation(slideinAnimation);
			}
			break;

		case R.id.avatar_edittext:
			// Started without a request code, so nothing comes back to onActivityResult from here;
			// the chain goes on only when a CITY_CHANGE_ACTION broadcast reaches
			// RegisterCityChangeReceiver.
			Intent provinceIntent = new Intent(this, ChooseproviActivity.class);
			provinceIntent.putExtra("fuid", userFuid);
			startActivity(provinceIntent);

			break;

		case R.id.btn_submit:
			// Both fields are set only by onActivityResult on result code 115, so submit waits for
			// a hospital picked in SearchHospitalActivity.
			if (hospitalName != null && hospitalId != null) {
				// Indeterminate and cancelable; RegisterInfoSubmitCallback dismisses it when the
				// reply comes.
				progressDialog = ProgressDialog.show(
						RegisterInfoActivity.this, null, "数据提交中....", true, true);
				ApiClient.getInstance().submitRegisterInfo(userFuid, sex,
						nameView.getText().toString(),
						cityView.getText().toString(),
						birthdayView.getText().toString(), hospitalId,
						new RegisterInfoSubmitCallback(this));

			} else {
				Toast.makeText(this, R.string.hospital_not_chosen,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);

		context = this;
		// Default 0; -1 starts on panel 1 below, and the value is handed on to whichever screen
		// comes next.
		status = getIntent().getIntExtra("status", 0);
		Log.e("mstatus---->", status + "");
		sourceActivity = getIntent().getStringExtra("activity");
		// Null when the extra is absent; RegisterInfoSubmitCallback saves the session only when
		// this is exactly the empty string.
		userFuid = getIntent().getStringExtra("fuid");

		titleView = (TextView) findViewById(R.id.title_text);
		backButton = (ImageView) findViewById(R.id.back_button);
		stepOneLayout = (LinearLayout) findViewById(R.id.reg_step_first);
		maleOption = (LinearLayout) findViewById(R.id.male_option);
		femaleOption = (LinearLayout) findViewById(R.id.female_option);
		stepTwoLayout = (LinearLayout) findViewById(R.id.reg_step_second);
		nameView = (TextView) findViewById(R.id.nickname_edittext);
		stepScroller = (ObservableHorizontalScrollView) findViewById(R.id.scroller);
		sexIcon = (ImageView) findViewById(R.id.icon_sex);
		secondNextButton = (Button) findViewById(R.id.btn_second_next);

		stepThreeLayout = (RelativeLayout) findViewById(R.id.reg_step_third);
		cityView = (TextView) findViewById(R.id.avatar_city_text);
		contentScroller = (ObservableScrollView) findViewById(R.id.content_scroller);
		stepTwoIcon = (ImageView) findViewById(R.id.icon_second_step);

		thirdNextButton = (Button) findViewById(R.id.btn_third_next);

		stepFourLayout = (LinearLayout) findViewById(R.id.reg_step_fourth);
		birthdayIcon = (ImageView) findViewById(R.id.icon_third_step);
		birthdayView = (TextView) findViewById(R.id.birthdayEditText);

		fourthNextButton = (Button) findViewById(R.id.btn_fourth_next);

		stepFiveLayout = (LinearLayout) findViewById(R.id.reg_step_fifth);
		chooseProvinceButton = (Button) findViewById(R.id.avatar_edittext);
		submitButton = (Button) findViewById(R.id.btn_submit);

		secondNextButton.setOnClickListener(this);
		thirdNextButton.setOnClickListener(this);
		fourthNextButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		maleOption.setOnClickListener(this);
		femaleOption.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		chooseProvinceButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Entered with a known sex, the sex panel is skipped; when the sex extra is neither 1 nor
		// 2, currentStep is still 1 though no panel is swapped.
		if (status == -1) {
			currentStep = 1;
			sex = getIntent().getIntExtra("sex", 0);
			if (sex == 2) {
				sexIcon.setImageResource(R.drawable.reg_step1_icon_woman);
				titleView.setText(getString(R.string.mine2));
				stepOneLayout.setVisibility(View.GONE);
				stepTwoLayout.setVisibility(View.VISIBLE);
				scrollToStep(sex);
			} else if (sex == 1) {
				sexIcon.setImageResource(R.drawable.reg_step1_icon_man);
				titleView.setText(getString(R.string.mine2));
				stepOneLayout.setVisibility(View.GONE);
				stepTwoLayout.setVisibility(View.VISIBLE);
				scrollToStep(sex);
			}
		}

		// Touch listeners schedule a check on finger lift, and the scroll listeners, on a stop,
		// post the runnables that slide the step bar back to its sex position and the content back
		// to its top.
		stepScroller.setOnTouchListener(new StepScrollerTouchListener(this));

		stepScroller.setScrollListener(new StepScrollerScrollListener(this));

		contentScroller.setOnTouchListener(new ContentScrollerTouchListener(this));

		contentScroller.setScrollListener(new ContentScrollerScrollListener(this));

		// 市区广播
		cityChangeReceiver = new RegisterCityChangeReceiver(this, (byte) 0);
		IntentFilter changeFilter = new IntentFilter();
		changeFilter.addAction("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
		// Registered for the activity's whole life rather than only while visible, so a broadcast
		// sent while the province picker is on top still arrives; onDestroy unregisters it.
		registerReceiver(cityChangeReceiver, changeFilter);

	}

	// 让步骤条和内容区滚动到当前性别对应的位置
	private void scrollToStep(int sex) {
		// Posting queues both scrolls behind the current UI work instead of running them inside
		// the caller; each runnable reads the widths only when it runs.
		stepScroller.post(new StepScrollerRunnable(this, sex));
		contentScroller.post(new ContentScrollerRunnable(this, sex));
	}

	/** The hospital picker answers with result code 115. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; 115 is what SearchHospitalActivity passes to setResult on a
		// tap, so any other result, such as backing out, leaves the previous hospital in place.
		if (resultCode == 115) {
			hospitalId = data.getStringExtra("hospital_id");
			hospitalName = data.getStringExtra("hospital_name");
			chooseProvinceButton.setText(hospitalName);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(cityChangeReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end and pause pair with the start and resume calls in onResume under the same page
		// name.
		MobclickAgent.onPageEnd("RegisterInfoActivity"); // 统计页面
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterInfoActivity");
		MobclickAgent.onResume(this);
	}

	/** A city was picked: it is shown, and the hospitals of that city are offered next. */
	static class RegisterCityChangeReceiver extends BroadcastReceiver {
		final RegisterInfoActivity activity;

		RegisterCityChangeReceiver(RegisterInfoActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast shows city_name and opens a new SearchHospitalActivity for that city
			// id and name; its result code 115 is what onActivityResult looks for.
			activity.cityView.setText(intent.getStringExtra("city_name"));
			activity.startActivityForResult(new Intent(activity, SearchHospitalActivity.class)
					.putExtra("city_id", intent.getStringExtra("city_id"))
					.putExtra("city_name", intent.getStringExtra("city_name")), 115);
		}
	}

	/** Saved: the user's own or healthy profile goes to the avatar step, the others choose communities first. */
	static class RegisterInfoSubmitCallback implements ResponseCallback {
		final RegisterInfoActivity activity;

		RegisterInfoSubmitCallback(RegisterInfoActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// Dismissed before the reply is checked, so the dialog closes on failure too.
			if (activity.progressDialog != null)
				activity.progressDialog.dismiss();
			// A null from RegisterActivity.replyData ends here: the screen stays and the user can
			// submit again.
			JSONObject data = RegisterActivity.replyData(activity, status, body);
			if (data == null)
				return;
			// Only an empty-string fuid has the reply data saved as the session; a null fuid (no
			// extra) skips saving, as does any real id.
			if ("".equals(activity.userFuid))
				new UserSession(activity).saveUser(data);
			Intent intent = new Intent().putExtra("status", activity.status);
			// Status 0 goes to the avatar screen with the fuid; every other status goes to
			// ChooseDisorderActivity with the uid from the reply, or an empty string if it has
			// none.
			if (activity.status == 0)
				intent.setClass(activity, SetHeadFinishActivity.class)
						.putExtra("fuid", activity.userFuid);
			else
				intent.setClass(activity, ChooseDisorderActivity.class).putExtra("uid", data.optString("uid"));
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/** Replies come on the main thread, so this handler has nothing to hand over. */
	static class RegisterInfoHandler extends Handler {
		RegisterInfoHandler(RegisterInfoActivity activity) {
		}
	}

	/** After a drag on the step bar, checks when it stops. */
	static class StepScrollerTouchListener implements View.OnTouchListener {
		final RegisterInfoActivity activity;

		StepScrollerTouchListener(RegisterInfoActivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the scroll view still receives and handles the drag itself.
			if (event.getAction() == MotionEvent.ACTION_UP)
				activity.stepScroller.scheduleScrollCheck();
			return false;
		}
	}

	/**
	 * Same as StepScrollerTouchListener, for the vertical content scroller.
	 */
	static class ContentScrollerTouchListener implements View.OnTouchListener {
		final RegisterInfoActivity activity;

		ContentScrollerTouchListener(RegisterInfoActivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				activity.contentScroller.scheduleScrollCheck();
			return false;
		}
	}

	/** A dragged step bar goes back to where the chosen sex puts it. */
	static class StepScrollerScrollListener implements ObservableHorizontalScrollView.OnHorizontalScrollListener {
		final RegisterInfoActivity activity;

		StepScrollerScrollListener(RegisterInfoActivity activity) {
			this.activity = activity;
		}

		public void onScrollStopped(ObservableHorizontalScrollView view) {
			// Reads activity.sex when the scroll stops, so it follows the latest choice rather
			// than the one in force when the listener was made.
			view.post(new StepScrollerRunnable(activity, activity.sex));
		}
	}

	static class ContentScrollerScrollListener implements ObservableScrollView.OnVerticalScrollListener {
		final RegisterInfoActivity activity;

		ContentScrollerScrollListener(RegisterInfoActivity activity) {
			this.activity = activity;
		}

		public void onScrollStopped(ObservableScrollView view) {
			// Wherever the user scrolled, the content slides back to the top once scrolling stops.
			view.post(new ContentScrollerRunnable(activity, activity.sex));
		}
	}

	/** Scrolls the step bar to its start for sex 1 and to its end for sex 2. */
	static class StepScrollerRunnable implements Runnable {
		final RegisterInfoActivity activity;
		final int sex;

		StepScrollerRunnable(RegisterInfoActivity activity, int sex) {
			this.activity = activity;
			this.sex = sex;
		}

		public void run() {
			View bar = activity.stepScroller;
			// The scroll range is the child's width minus the bar's; e.g. a 900-pixel child in a
			// 600-pixel bar gives 300. A child narrower than the bar gives a negative range,
			// clamped to 0 below.
			int range = ((android.view.ViewGroup) bar).getChildAt(0).getWidth() - bar.getWidth();
			// Sex 2 goes to the far end, any other value to 0.
			activity.stepScroller.smoothScrollTo(sex == 2 ? Math.max(range, 0) : 0, 0);
		}
	}

	/** Scrolls the content back to the top of the step now shown. */
	static class ContentScrollerRunnable implements Runnable {
		final RegisterInfoActivity activity;
		final int sex;

		ContentScrollerRunnable(RegisterInfoActivity activity, int sex) {
			this.activity = activity;
			this.sex = sex;
		}

		public void run() {
			activity.contentScroller.smoothScrollTo(0, 0);
		}
	}
}

package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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
import cn.selbelor.bhrw.util.ApiClient;

import com.umeng.analytics.MobclickAgent;

/**
 * Five-step registration form: sex, nickname, region, birthday, hospital. Exactly one step layout
 * is visible at a time and currentStep names it. Forward handlers set the step outright; back
 * handlers decrement it and show the previous layout.
 */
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
	private Animation stepAnimation;

	/**
	 * 1 for male and 2 for female, as set by the two sex options. Every icon choice treats any
	 * value other than 2 as male.
	 */
	private int sex = 1;

	/**
	 * Going back from step 0 drops this to -1, which means leaving the screen.
	 */
	private int currentStep = 0; // 当前注册步骤：0 到 4
	String hospitalId;
	String hospitalName;
	private String sourceActivity;// 调用此页面的Activity

	private RegisterCityChangeReceiver cityChangeReceiver;// 城市修改广播接收器，接收在更改页面中更改过城市后的广播

	/**
	 * Besides -1, the value 2 sends back navigation to relativetypeActivity, and every other value
	 * goes to MyStatusActivity. The value is forwarded as the "status" extra.
	 */
	int status = 0;// 传值 -1表示从“我的”调入
	ProgressDialog progressDialog;
	Handler handler = new RegisterInfoHandler(this);

	/**
	 * Mirrors the back_button case in onClick, so change both together. The step is decremented
	 * first, so each branch hides the layout being left and shows the one now current. From step
	 * 4, back gives 3, which hides stepFiveLayout and shows stepFourLayout.
	 */
	@Override
	public void onBackPressed() {
		currentStep -= 1;
		if (currentStep == 3) {
			titleView.setText(getString(R.string.mine5));
			stepFiveLayout.setVisibility(View.GONE);
			stepFourLayout.setVisibility(View.VISIBLE);
			// stepAnimation is only loaded in onClick, so before the first click it is still null
			// here and no animation is attached.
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
		// Both animations are reloaded on every click. stepAnimation is kept in a field because
		// the back transitions use it.
		Animation slideinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left);
		stepAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		switch (id) {
		case R.id.back_button:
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
			currentStep = 1;
			sex = 1;
			titleView.setText(getString(R.string.mine2));
			stepOneLayout.setVisibility(View.GONE);
			// The scroll position follows the chosen sex, not currentStep.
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
			currentStep = 2;
			titleView.setText(getString(R.string.mine3));
			// The icon on the region step is set from sex each time this button is pressed, so a
			// later change of sex is reflected.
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
			CalendarDialog mBirthdayPop = CalendarDialog.createDialog(
					RegisterInfoActivity.this, birthdayView);
			mBirthdayPop.setTitile("选择日期");
			// 在底部显示弹窗
			mBirthdayPop.setGravity(Gravity.BOTTOM);
			mBirthdayPop.show();
			break;
		case R.id.btn_fourth_next:
			// The birthday view shows the R.string.birthday placeholder until a date is picked.
			// While the text still matches it, the step does not advance and the same text is
			// shown as a toast.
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
			// The province choice comes back through the CITY_CHANGE_ACTION broadcast handled by
			// cityChangeReceiver, not as an activity result, so plain startActivity is enough.
			Intent provinceIntent = new Intent(this, ChooseproviActivity.class);
			provinceIntent.putExtra("fuid", userFuid);
			startActivity(provinceIntent);

			break;

		case R.id.btn_submit:
			// Only the hospital fields are checked; nickname, city and birthday are sent as
			// displayed text. The dialog can be cancelled (last argument true), and the outcome
			// goes to RegisterInfoSubmitCallback.
			if (hospitalName != null && hospitalId != null) {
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
		// A missing extra gives 0, which takes the MyStatusActivity path when leaving.
		status = getIntent().getIntExtra("status", 0);
		Log.e("mstatus---->", status + "");
		sourceActivity = getIntent().getStringExtra("activity");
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

		// Coming from "mine" (-1) skips the sex choice and opens on step 1, with sex taken from
		// the intent. currentStep becomes 1 in every case, but the layouts are switched only for
		// sex 1 or 2.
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

		stepScroller.setOnTouchListener(new StepScrollerTouchListener(this));

		stepScroller.setScrollListener(new StepScrollerScrollListener(this));

		contentScroller.setOnTouchListener(new ContentScrollerTouchListener(this));

		contentScroller.setScrollListener(new ContentScrollerScrollListener(this));

		// 市区广播
		cityChangeReceiver = new RegisterCityChangeReceiver(this, (byte) 0);
		IntentFilter changeFilter = new IntentFilter();
		changeFilter.addAction("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
		registerReceiver(cityChangeReceiver, changeFilter);

	}

	// 让步骤条和内容区滚动到当前性别对应的位置
	private void scrollToStep(int sex) {
		// post queues each scroll on the view's UI queue, so it runs after the pending visibility
		// changes are laid out rather than against stale sizes.
		stepScroller.post(new StepScrollerRunnable(this, sex));
		contentScroller.post(new ContentScrollerRunnable(this, sex));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cityChangeReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterInfoActivity"); // 统计页面
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterInfoActivity");
		MobclickAgent.onResume(this);
	}
}

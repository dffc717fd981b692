/*
 * Lets the user enter or edit one complement C3 record. The value is split over a whole-number
 * wheel from 0 to 5000 and a tenths wheel from 0 to 9, and a date-time bar sets the exam time.
 * onCreate binds the DAO, reads the intent extra "id" and wires both wheels so the level label
 * follows their combined value. onResume fills the wheels once, either from the stored value or
 * from 1300.0. Saving runs initContent, which inserts or replaces the row and queues an "add" or
 * "alter" sync message of type "COMPLEMENTC3". Delete queues "delete" before removing the row.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.Complementc3;
import cn.selbelor.bhrw.dao.greendao.Complementc3Dao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

/**
 * The DAO, the bound views and recordId are shared by every callback; a negative recordId marks a
 * new record.
 */
public class BodyComplementC3Activity extends MeasureBaseActivity implements View.OnClickListener {

	/**
	 * 记录ID
	 */
	Long recordId = null;

	/**
	 * 补体C3资料接口
	 */
	Complementc3Dao dao = null;

	/**
	 * 日期时间条
	 */
	private DateTimeBar dateBar = null;
	/**
	 * Set on the first onResume so later resumes keep the wheel positions the user chose.
	 */
	private boolean valuesShown = false;

	/**
	 * 整数部分面板
	 */
	WheelVerticalView integerWheel = null;

	/**
	 * 小数部分面板
	 */
	WheelVerticalView decimalWheel = null;

	/**
	 * 模式选择容器
	 */
	private LinearLayout modeContainer = null;

	/**
	 * 显示等级
	 * 
	 * @param value 补体C3值
	 */
	private void showLevel(float value) {
		int color;
		int res;
		int liveness;

		TextView liveText;
		TextView scopeText;

		// Complementc3Level maps the combined value to a level; 0, 1 and 2 choose green, yellow
		// and red, and any other result uses the level-0 resources.
		final int level = Complementc3Level.getLevel(value);

		switch (level) {
			case 0 :
				color = R.color.color_level_green;
				res = R.string.measure_exam_level_low;
				liveness = R.string.complementc3_liveness_normal;
				break;
			case 1 :
				color = R.color.color_level_yellow;
				res = R.string.measure_exam_level_middle;
				liveness = R.string.complementc3_liveness_middle;
				break;
			case 2 :
				color = R.color.color_level_red;
				res = R.string.measure_exam_level_high;
				liveness = R.string.complementc3_liveness_high;
				break;
			default :
				color = R.color.color_level_green;
				res = R.string.measure_exam_level_low;
				liveness = R.string.complementc3_liveness_normal;
		}

		// The views are looked up on each call, which only needs setContentView to have run.
		liveText = (TextView) findViewById(R.id.bottom_show_level);
		scopeText = (TextView) findViewById(R.id.bottom_show_liveness);

		liveText.setText(res);
		liveText.setTextColor(getResources().getColor(color));
		scopeText.setText(liveness);
	}

	@Override
	public final void initContent() {
		long ret = -1;

		java.util.Date examDate = dateBar.getDateTime();

		// Integer item 1300 and decimal item 5 give 1300 + 5 / 10f = 1300.5, stored as a float.
		Float value = Float.valueOf(integerWheel.getCurrentItem() + decimalWheel.getCurrentItem() / 10f);

		// A negative id, -1 when the intent had no extra, creates a new row; any other id loads
		// and edits the stored one.
		if (recordId < 0) {
			UserSession userSession = new UserSession(this);
			String its = userSession.getUserId();

			// The first argument is the current time in milliseconds; the two trailing dates are
			// both now.
			Complementc3 complementc3 = new Complementc3(
					new Date().getTime(), its, value, examDate, new Date(),
					new Date());

			ret = dao.insert(complementc3);

			DataSyncService.uploadToService(BodyComplementC3Activity.this,
					SyncMessageFactory.createMessage("add", "COMPLEMENTC3",
							complementc3));
		} else {
			// The loaded row keeps its other fields; only the exam date, update date and value
			// change before insertOrReplace writes it back.
			Complementc3 complementc3 = dao.load(recordId);

			complementc3.setExamDate(examDate);
			complementc3.setUpdateDate(new Date());

			complementc3.setValue(value);

			ret = dao.insertOrReplace(complementc3);

			DataSyncService.uploadToService(BodyComplementC3Activity.this,
					SyncMessageFactory.createMessage("alter", "COMPLEMENTC3",
							complementc3));
		}

		// The toast depends only on the DAO return value kept in ret.
		if (ret >= 0) {
			Toast.makeText(this, R.string.measure_exam_save_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.measure_exam_save_failure,
					Toast.LENGTH_SHORT).show();
		}

		finish();
	}

	@Override
	public final void setupTitleBar(int modeValue) {
		// Mode 0 hides the mode container and mode 1 shows it; other values only run the base
		// class.
		super.setupTitleBar(modeValue);

		if (modeValue == 0)
			modeContainer.setVisibility(View.GONE);
		else if (modeValue == 1)
			modeContainer.setVisibility(View.VISIBLE);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// Every case is empty; the buttons act through the listeners set in onCreate.
		switch (v.getId()) {
			case R.id.ti_edit :
				break;
			case R.id.ti_trend :
				break;
			default :
				break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_exam_complementc3);

		dao = MyApplication.getDaoSession(this).getComplementc3Dao();
		// -1 is the fallback when the intent has no "id" extra.
		recordId = getIntent().getLongExtra("id", -1);

		// 获取模式容器
		modeContainer = (LinearLayout) findViewById(R.id.ti_mode_container);

		// 准备标签栏功能按钮
		ImageView editButton = (ImageView) findViewById(R.id.ti_edit);
		editButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
				// Edit shows the mode container and trend hides it, both through setupTitleBar.
				setupTitleBar(1);
			}
		});

		ImageView trendButton = (ImageView) findViewById(R.id.ti_trend);
		trendButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
				setupTitleBar(0);
			}
		});

		ImageView indexButton = (ImageView) findViewById(R.id.ti_index);
		indexButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
				// The index button opens HealthExamActivity and closes this screen without saving.
				Intent intent = new Intent(BodyComplementC3Activity.this,
						HealthExamActivity.class);

				startActivity(intent);
				finish();
			}
		});

		dateBar = (DateTimeBar) findViewById(R.id.bottom_time_bar);

		integerWheel = (WheelVerticalView) findViewById(R.id.integer_wheel);
		decimalWheel = (WheelVerticalView) findViewById(R.id.decimal_wheel);

		// Each listener adds its new position to the other wheel's current item, so the label
		// reflects the full value after either wheel moves.
		integerWheel.addChangingListener(new OnWheelChangedListener() {
			/** {@inheritDoc} */
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {

				int decimalValue = decimalWheel.getCurrentItem();

				showLevel(newValue + decimalValue / 10f);
			}
		});

		decimalWheel.addChangingListener(new OnWheelChangedListener() {

			/** {@inheritDoc} */
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {

				int integerValue = integerWheel.getCurrentItem();

				showLevel(integerValue + newValue / 10f);

			}
		});

		// Both wheels wrap around, so the whole-number wheel goes from 5000 back to 0.
		integerWheel.setCyclic(true);
		decimalWheel.setCyclic(true);

		// Positions equal values because the adapter starts at 0; "%04d" shows 42 as 0042.
		NumericWheelAdapter integerWa = new NumericWheelAdapter(
				BodyComplementC3Activity.this, 0, 5000, "%04d");

		NumericWheelAdapter decimalWa = new NumericWheelAdapter(
				BodyComplementC3Activity.this, 0, 9, "%d");

		integerWheel.setViewAdapter(integerWa);
		decimalWheel.setViewAdapter(decimalWa);

		// This must come after modeContainer is found, since the override changes its visibility.
		setupTitleBar(editMode);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_agg :
				DialogHelper.showDialog(this,
						(LinearLayout) findViewById(R.id.layout_root), null);
				break;
			case R.id.action_save : // 保存记录

				// This screen has no network check before saving; initContent stores locally and
				// queues the sync message.
				initContent();

				finish();

				break;
			case R.id.action_delete :
				// The row is loaded for the delete message before deleteByKey removes it.
				if (recordId > 0) {
					DataSyncService.uploadToService(this,
							SyncMessageFactory.createMessage("delete",
									"COMPLEMENTC3", dao
											.load(recordId)));
					dao.deleteByKey(recordId);
				}
				finish();
				break;
			default :
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		// With no record to load, the wheels start at 1300 and 0, giving 1300.0.
		int integerValue = 1300;
		int decimalValue = 0;

		// The title here is a string literal, not a resource id.
		setCenterTitle("\u8865\u4f53C3");
		// The values are filled on the first resume only, so unsaved input survives later ones.
		if (valuesShown) {
			super.onResume();
			return;
		}
		valuesShown = true;

		if (recordId > 0) {
			Complementc3 complementc3 = dao.load(recordId);
			Float value = complementc3.getValue();

			// Math.round on a float returns an int, so dividing by 10 is integer division and
			// drops the tenths.
			integerValue = Math.round(value * 10f) / 10;
			// The stored value is split back into wheel parts, so 1300.5 gives 1300 and 5. It is
			// rounded to tenths first, since the float may lie just below the value.
			decimalValue = Math.round(value * 10f) % 10;

			java.util.Date examDate = complementc3
					.getExamDate();

			// setDate receives the date even when it is null; the time is only set for a non-null
			// date.
			dateBar.setDate(examDate);

			if (examDate != null)
				dateBar.setTime(examDate);
		}

		integerWheel.setCurrentItem(integerValue);
		decimalWheel.setCurrentItem(decimalValue);

		// Called directly after positioning the wheels, so the label matches the starting value.
		showLevel(integerValue + decimalValue / 10f);

		super.onResume();
	}
}

/*
 * Lets the user enter or edit one blood pressure record using two numeric wheels and a date-time
 * bar, and recolours a level label whenever either wheel turns. onCreate binds the DAO, reads the
 * record id from the intent extra "id" and wires the wheels and title-bar buttons. onResume fills
 * the wheels once, either from the stored row or from defaults. The save menu item runs
 * initContent, which inserts or replaces the row and queues an "add" or "alter" sync message.
 * Delete queues a "delete" message before removing the row by key.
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
import cn.selbelor.bhrw.dao.greendao.BloodPressure;
import cn.selbelor.bhrw.dao.greendao.BloodPressureDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

/**
 * Keeps the DAO, the views bound in onCreate and recordId, which every later callback reads to
 * choose between creating and editing.
 */
public class BloodPressureActivity extends MeasureBaseActivity implements View.OnClickListener {

	/**
	 * 记录ID
	 */
	Long recordId = null;

	/**
	 * 血压资料接口
	 */
	BloodPressureDao dao = null;

	/**
	 * 日期时间条
	 */
	private DateTimeBar dateBar = null;

	/**
	 * 收缩压面板
	 */
	WheelVerticalView sbpWheel = null;

	/**
	 * 舒张压面板
	 */
	WheelVerticalView dbpWheel = null;

	/**
	 * 模式选择容器
	 */
	private LinearLayout modeContainer = null;

	/**
	 * 初始数值是否已显示
	 */
	private boolean valuesShown = false;

	/**
	 * 显示等级
	 * 
	 * @param sbpValue 收缩压
	 * @param dbpValue 舒张压
	 */
	final void showLevel(int sbpValue, int dbpValue) {
		int color;
		int res;
		int liveness;

		TextView liveText;
		TextView scopeText;

		// BloodPressureLevel reduces the two readings to one level; 0, 1 and 2 pick green, yellow
		// and red resources, and any other result falls back to the level-0 set.
		final int level = BloodPressureLevel.getLevel(sbpValue, dbpValue);

		switch (level) {
		case 0:
			color = R.color.color_level_green;
			res = R.string.measure_exam_level_low;
			liveness = R.string.measure_exam_liveness_normal;
			break;
		case 1:
			color = R.color.color_level_yellow;
			res = R.string.measure_exam_level_middle;
			liveness = R.string.measure_exam_liveness_middle;
			break;
		case 2:
			color = R.color.color_level_red;
			res = R.string.measure_exam_level_high;
			liveness = R.string.measure_exam_liveness_high;
			break;
		default:
			color = R.color.color_level_green;
			res = R.string.measure_exam_level_low;
			liveness = R.string.measure_exam_liveness_normal;
		}

		// The label views are looked up on each call, so this works from both onResume and the
		// wheel listeners as long as setContentView has already run.
		liveText = (TextView) findViewById(R.id.bottom_show_level);
		scopeText = (TextView) findViewById(R.id.bottom_show_liveness);

		liveText.setText(res);
		liveText.setTextColor(getResources().getColor(color));
		scopeText.setText(liveness);
	}

	@Override
	public final void initContent() {
		// Both branches overwrite ret with the DAO result, and that result alone picks the success
		// or failure toast.
		long ret = -1;

		java.util.Date examDate = dateBar.getDateTime();

		// Wheel positions are used directly as readings because both adapters start at 0, so
		// position 120 means 120.
		Integer sbp = Integer.valueOf(sbpWheel.getCurrentItem());
		Integer dbp = Integer.valueOf(dbpWheel.getCurrentItem());

		// A negative id, -1 when the intent had no extra, means a new record. recordId comes from
		// a primitive long in onCreate, so the unboxing here cannot meet null once onCreate has
		// run.
		if (recordId < 0) {
			UserSession userSession = new UserSession(this);
			String its = userSession.getUserId();

			// The first argument is the current time in milliseconds, examDate comes from the bar,
			// and both trailing dates are now.
			BloodPressure bloodPressure = new BloodPressure(new Date()
					.getTime(), its, sbp, dbp, examDate, new Date(), new Date());

			ret = dao.insert(bloodPressure);

			DataSyncService.uploadToService(BloodPressureActivity.this,
					SyncMessageFactory.createMessage("add", "BLOOD_PRESSURE",
							bloodPressure));
		} else {
			// The existing row is loaded so its other fields stay intact; only the exam date,
			// update date and both readings change before insertOrReplace writes it back.
			BloodPressure bloodPressure = dao.load(recordId);

			bloodPressure.setExamDate(examDate);
			bloodPressure.setUpdateDate(new Date());

			bloodPressure.setSbp(sbp);
			bloodPressure.setDbp(dbp);

			ret = dao.insertOrReplace(bloodPressure);

			DataSyncService.uploadToService(BloodPressureActivity.this,
					SyncMessageFactory.createMessage("alter", "BLOOD_PRESSURE",
							bloodPressure));
		}

		if (ret >= 0) {
			Toast.makeText(this, R.string.measure_exam_save_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.measure_exam_save_failure,
					Toast.LENGTH_SHORT).show();
		}

		// The screen closes after saving; onOptionsItemSelected also calls finish after this
		// returns.
		finish();
	}

	@Override
	public final void setupTitleBar(int modeValue) {
		// Mode 0 hides the mode container and mode 1 shows it; any other value leaves its
		// visibility as it was once the base class has run.
		super.setupTitleBar(modeValue);

		if (modeValue == 0)
			modeContainer.setVisibility(View.GONE);
		else if (modeValue == 1)
			modeContainer.setVisibility(View.VISIBLE);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// Every case is empty; the title-bar buttons act through the anonymous listeners set in
		// onCreate.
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
		setContentView(R.layout.measure_exam_bloodpressure);

		dao = MyApplication.getDaoSession(this).getBloodPressureDao();
		// getLongExtra yields -1 when the extra is missing, which initContent treats as a new
		// record and onResume as nothing to load.
		recordId = getIntent().getLongExtra("id", -1);

		// 获取模式容器
		modeContainer = (LinearLayout) findViewById(R.id.ti_mode_container);

		// 准备标签栏功能按钮
		ImageView editButton = (ImageView) findViewById(R.id.ti_edit);
		editButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
				// The edit button calls setupTitleBar(1), which shows the mode container; the
				// trend button below passes 0 to hide it.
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
				// The index button opens HealthExamActivity and finishes this screen without
				// saving.
				Intent intent = new Intent(BloodPressureActivity.this,
						HealthExamActivity.class);

				startActivity(intent);
				finish();
			}
		});

		dateBar = (DateTimeBar) findViewById(R.id.bottom_time_bar);

		sbpWheel = (WheelVerticalView) findViewById(R.id.integer_wheel);
		dbpWheel = (WheelVerticalView) findViewById(R.id.decimal_wheel);

		// Each listener reads the other wheel's current item, so after either wheel moves, the
		// level is computed from both readings.
		sbpWheel.addChangingListener(new OnWheelChangedListener() {

			/** {@inheritDoc} */
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {

				int dbpValue = dbpWheel.getCurrentItem();

				showLevel(newValue, dbpValue);
			}
		});

		dbpWheel.addChangingListener(new OnWheelChangedListener() {

			/** {@inheritDoc} */
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {

				int sbpValue = sbpWheel.getCurrentItem();

				showLevel(sbpValue, newValue);

			}
		});

		sbpWheel.setCyclic(true);
		dbpWheel.setCyclic(true);

		// Both adapters cover 0 to 200 with "%02d", so a position equals its value and single
		// digits show with a leading zero, such as 05.
		NumericWheelAdapter sbpWa = new NumericWheelAdapter(
				BloodPressureActivity.this, 0, 200, "%02d");
		NumericWheelAdapter dbpWa = new NumericWheelAdapter(
				BloodPressureActivity.this, 0, 200, "%02d");
		sbpWheel.setViewAdapter(sbpWa);
		dbpWheel.setViewAdapter(dbpWa);

		// This must run after modeContainer is found, because the override calls setVisibility on
		// it; editMode comes from MeasureBaseActivity.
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
			DialogHelper.showDialog(BloodPressureActivity.this,
					(LinearLayout) findViewById(R.id.layout_root), null);
			break;
			case R.id.action_save : // 保存记录
				// When offline, the notice is shown but saving still goes ahead, and initContent
				// hands the sync message to DataSyncService either way.
				if (!ApiClient.getInstance().isOnline())
					DialogHelper.showMessage(BloodPressureActivity.this,
							R.string.app_info_network_503,
							R.string.app_info_network_503_description);

				initContent();

				finish();

				break;
			case R.id.action_delete :
				// The row is loaded for the delete message before deleteByKey removes it; loading
				// it afterwards would no longer find it.
				if (recordId > 0) {
					DataSyncService.uploadToService(this,
							SyncMessageFactory.createMessage("delete",
									"BLOOD_PRESSURE", dao
											.load(recordId)));
					dao.deleteByKey(recordId);
				}
				finish();
				break;
			default :
				break;
		}

		// The switch only handles side effects; the return value comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		// Starting wheel values for a new record, used when recordId is not positive.
		int sbpValue = 120;
		int dbpValue = 80;

		setCenterTitle(R.string.measure_index_name_bloodpresure);

		// The wheels are filled on the first resume only, so positions the user chose survive
		// leaving and returning to the screen.
		if (valuesShown) {
			super.onResume();
			return;
		}
		valuesShown = true;

		if (recordId > 0) {
			BloodPressure bloodPressure = dao.load(recordId);

			sbpValue = bloodPressure.getSbp();
			dbpValue = bloodPressure.getDbp();

			java.util.Date examDate = bloodPressure
					.getExamDate();

			// setDate receives the exam date even when it is null, but the time is only set for a
			// non-null date.
			dateBar.setDate(examDate);

			if (examDate != null)
				dateBar.setTime(examDate);
		}

		sbpWheel.setCurrentItem(sbpValue);
		dbpWheel.setCurrentItem(dbpValue);

		// showLevel is called directly after the wheels are positioned, so the label matches the
		// starting readings.
		showLevel(sbpValue, dbpValue);

		super.onResume();
	}
}

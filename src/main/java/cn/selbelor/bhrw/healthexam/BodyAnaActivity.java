/*
 * Lets the user record an ANA result as 0 or 1 using two radio buttons, with a date-time bar for
 * the exam time; unlike the wheel screens, it shows no level label. Click listeners write the
 * shared value field, and onCreate loads an existing record and then clicks the matching button,
 * which sets both the check state and value. Saving runs initContent, which inserts a new row or
 * replaces the loaded one with value and the bar's date, then queues an "add" or "alter" sync
 * message of type "ANA". Delete queues "delete" before removing the row.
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
import android.widget.RadioButton;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.Ana;
import cn.selbelor.bhrw.dao.greendao.AnaDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

/**
 * Shares recordId, the DAO, the radio buttons and value across callbacks; a negative recordId
 * means a new record.
 */
public class BodyAnaActivity extends MeasureBaseActivity implements View.OnClickListener {

	/**
	 * 记录ID
	 */
	Long recordId = null;

	/**
	 * 抗核抗体资料接口
	 */
	AnaDao dao = null;

	/**
	 * 日期时间条
	 */
	private DateTimeBar dateBar = null;
	/**
	 * Set on the first onResume so later resumes leave the date bar alone.
	 */
	private boolean valuesShown = false;
	
	/**
	 * Its check state is read back in onResume to set value for an existing record.
	 */
	private RadioButton positiveButton;
	
	private RadioButton negativeButton;

	/**
	 * 阴阳性标识
	 * 0 阴性
	 * 1 阳性
	 */
	int value = 0;

	@Override
	public final void initContent() {
		long ret = -1;

		java.util.Date examDate = dateBar.getDateTime();


		// A negative id, -1 when the intent had no extra, inserts; any other id loads and edits
		// that row.
		if (recordId < 0) {
			UserSession userSession = new UserSession(this);
			String its = userSession.getUserId();

			// The first argument is the current time in milliseconds; both trailing dates are now.
			Ana ana = new Ana(
					new Date().getTime(), its, value, examDate, new Date(),
					new Date());

			ret = dao.insert(ana);

			DataSyncService.uploadToService(BodyAnaActivity.this,
					SyncMessageFactory.createMessage("add", "ANA", ana));
		} else {
			// Only the exam date, update date and value change on the loaded row before
			// insertOrReplace writes it back.
			Ana ana = dao.load(recordId);

			ana.setExamDate(examDate);
			ana.setUpdateDate(new Date());

			ana.setValue(value);

			ret = dao.insertOrReplace(ana);

			DataSyncService.uploadToService(BodyAnaActivity.this,
					SyncMessageFactory.createMessage("alter", "ANA", ana));
		}

		// ret holds the DAO result and decides which toast is shown.
		if (ret >= 0) {
			Toast.makeText(this, R.string.measure_exam_save_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.measure_exam_save_failure,
					Toast.LENGTH_SHORT).show();
		}

		finish();
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// Every case is empty; the buttons use their own listeners.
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
		setContentView(R.layout.measure_exam_ana);

		dao = MyApplication.getDaoSession(this).getAnaDao();
		// -1 is the fallback when the intent has no "id" extra.
		recordId = getIntent().getLongExtra("id", -1);

		negativeButton = (RadioButton) findViewById(R.id.ana_negative);
		positiveButton = (RadioButton) findViewById(R.id.ana_positive);
		
		negativeButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
				// The radio listeners are the only place value changes after loading, so it always
				// matches the last button clicked, including the click made by code in onCreate.
				value = 0;
			}
		});

		positiveButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
				value = 1;
			}
		});

		// 准备标签栏功能按钮
		ImageView editButton = (ImageView) findViewById(R.id.ti_edit);
		// On this screen the edit and trend listeners take no action.
		editButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
			}
		});

		ImageView trendButton = (ImageView) findViewById(R.id.ti_trend);
		trendButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
			}
		});

		ImageView indexButton = (ImageView) findViewById(R.id.ti_index);
		indexButton.setOnClickListener(new OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View view) {
				// The index button opens HealthExamActivity and closes this screen without saving.
				Intent intent = new Intent(BodyAnaActivity.this,
						HealthExamActivity.class);

				startActivity(intent);
				finish();
			}
		});

		dateBar = (DateTimeBar) findViewById(R.id.bottom_time_bar);

		// The stored value is loaded before the buttons are set, so the click below reflects it.
		if (recordId > 0) {
			Ana ana = dao.load(recordId);
			value = ana.getValue();
			
			java.util.Date examDate = ana
					.getExamDate();

			dateBar.setDate(examDate);

			if (examDate != null)
				dateBar.setTime(examDate);
		}
		
		// performClick checks the button and runs its listener, so the UI and value agree: 0
		// selects negative and anything else selects positive.
		if(value == 0){
			negativeButton.performClick();
		}else{
			positiveButton.performClick();
		}

		// This class does not override setupTitleBar, so only the base behaviour runs.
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

				initContent();

				finish();

				break;
			case R.id.action_delete :
				// The row is loaded for the delete message before deleteByKey removes it.
				if (recordId > 0) {
					DataSyncService.uploadToService(this,
							SyncMessageFactory.createMessage("delete",
									"ANA", dao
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


		// The title here is a string literal, not a resource id.
		setCenterTitle("\u6297\u6838\u6297\u4f53");

		// The date is filled on the first resume only, so unsaved input survives later ones.
		// value follows the chosen radio button. The radio selection made in onCreate is left
		// unchanged here.
		if (valuesShown) {
			super.onResume();
			return;
		}
		valuesShown = true;
		if (recordId > 0) {
			Ana ana = dao.load(recordId);
			value = positiveButton.isChecked() ? 1 : 0;
			
			java.util.Date examDate = ana
					.getExamDate();

			// setDate receives the date even when it is null; the time is only set for a non-null
			// date.
			dateBar.setDate(examDate);

			if (examDate != null)
				dateBar.setTime(examDate);
		}

		super.onResume();
	}
}

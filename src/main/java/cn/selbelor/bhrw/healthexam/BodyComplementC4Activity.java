/*
 * Edits one Complementc4 record, which holds a value with one decimal and an exam date. The value
 * is picked on two wheels: a whole-number wheel from 0 to 999 and a tenths wheel from 0 to 9. A
 * positive intent "id" makes the first onResume load that record into the wheels and date bar;
 * without one, the wheels start at 250.0. Every wheel change re-reads both wheels and shows a
 * level, colour and description through showStatus. The save item runs initContent, which inserts
 * or updates the record, sends an add or alter message through DataSyncService and closes the
 * screen; the delete item sends a delete message and then removes the row.
 */
package cn.selbelor.bhrw.healthexam;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.AbstractWheel;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.Complementc4;
import cn.selbelor.bhrw.dao.greendao.Complementc4Dao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class BodyComplementC4Activity extends MeasureBaseActivity implements View.OnClickListener {

	/**
	 * Holds -1 when the intent has no "id" extra. A negative value makes initContent insert a new
	 * record; any other value, 0 included, makes it load and update.
	 */
	Long recordId = null;
	Complementc4Dao dao = null;
	
	private DateTimeBar dateBar = null;
	private boolean valuesShown = false;
	/**
	 * The item index equals the whole part of the value, because the adapter starts at 0;
	 * decimalWheel holds the tenths digit the same way.
	 */
	WheelVerticalView integerWheel = null;
	WheelVerticalView decimalWheel = null;
	private LinearLayout contentLayout = null;
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.button1: 
				break;
			case R.id.button2:
				break;
			case R.id.button3:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_body_complementc4);
		dao = MyApplication.getDaoSession(this).getComplementc4Dao();
		recordId = getIntent().getLongExtra("id", -1);
		contentLayout = (LinearLayout)findViewById(R.id.content);
		
		ImageView view1 = (ImageView)findViewById(R.id.button1);
		view1.setOnClickListener(new ComplementC4Button1Listener(this));
		ImageView view2 = (ImageView)findViewById(R.id.button2);
		view2.setOnClickListener(new ComplementC4Button2Listener(this));
		ImageView view3 = (ImageView)findViewById(R.id.button3);
		view3.setOnClickListener(new ComplementC4Button3Listener(this));

		dateBar = (DateTimeBar)findViewById(R.id.dateBar);
		integerWheel = (WheelVerticalView)findViewById(R.id.integerWheel);
		decimalWheel = (WheelVerticalView)findViewById(R.id.decimalWheel);
		// One listener class serves both wheels, because it recomputes the full value from both
		// wheels rather than using the index that changed.
		integerWheel.addChangingListener(new ComplementC4IntegerWheelListener(this));
		decimalWheel.addChangingListener(new ComplementC4IntegerWheelListener(this));
		integerWheel.setCyclic(true);
		decimalWheel.setCyclic(true);
		// The three-digit format shows 7 as 007. Since the index is the number itself,
		// setCurrentItem(250) shows 250.
		integerWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 999, "%03d"));
		decimalWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9, "%d"));
		
		// Runs after contentLayout is found, because setupTitleBar changes that layout's
		// visibility.
		setupTitleBar(editMode);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.body_edit, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case R.id.save_item:
				initContent();
				finish();
				break;
			case R.id.interface_item:
				DialogHelper.showDialog(this, (LinearLayout)findViewById(R.id.dateContent), null);
				break;
			case R.id.del_item:
				if (recordId > 0) {
					// The message is built from the loaded record before deleteByKey, since the
					// row can no longer be loaded afterwards.
					DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("delete", "COMPLEMENTC4", dao.load(recordId)));
					dao.deleteByKey(recordId);
				}
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		setCenterTitle("\u8865\u4f53C4");
		// The values are filled on the first resume only, so unsaved input survives later ones.
		if (valuesShown) {
			super.onResume();
			return;
		}
		valuesShown = true;
		// These are the starting values for a new record, so the wheels show 250.0.
		int iv = 250;
		int dv = 0;
		if (recordId > 0) {
			Complementc4 data = dao.load(recordId);
			Float v = data.getValue();
			// For 12.96, Math.round gives 130, so iv is 13 and dv is 0, not 12 and 10.
			iv = Math.round(v * 10) / 10;
			// Rounded to tenths first, since the float may lie just below the value. For 12.5, iv
			// is 12 and dv is 5.
			dv = Math.round(v * 10) % 10;
			Date d = data.getExamDate();
			dateBar.setDate(d);
			// setDate receives the date even when it is null; the time is set only when a date
			// exists.
			if (d != null)
				dateBar.setTime(d);
		}
		integerWheel.setCurrentItem(iv);
		decimalWheel.setCurrentItem(dv);
		// Shows the level at once, without waiting for a wheel change.
		showStatus(iv + dv/10.0f);
		super.onResume();
	}
	
	/**
	 * Maps the level from Complementc4Level to a colour, a status label and a description. Level 0
	 * gives blue and normal, 1 gives yellow and attention, and 2 gives red and high risk. Any
	 * other level falls back to the normal look. Both TextViews are looked up on every call.
	 */
	private void showStatus(float value) {
		int ic = 0;
		int sr = 0;
		int dr = 0;
		switch(Complementc4Level.getLevel(value)) {
		case 0:
			ic = R.color.blue;
			sr = R.string.label_status_norm;
			dr = R.string.desc_complementc4_normal;
			break;
		case 1:
			ic = R.color.yellow;
			sr = R.string.label_status_attention;
			dr = R.string.desc_complementc4_mildly;
			break;
		case 2:
			ic = R.color.red;
			sr = R.string.label_status_highrisk;
			dr = R.string.desc_complementc4_severely;		
			break;
		default:
			ic = R.color.blue;
			sr = R.string.label_status_norm;
			dr = R.string.desc_complementc4_normal;
			break;
		}
		TextView tv = (TextView)findViewById(R.id.statusText);
		TextView dv = (TextView)findViewById(R.id.descriptionText);
		tv.setText(sr);
		tv.setTextColor(getResources().getColor(ic));
		dv.setText(dr);
	}
	
	@Override
	public final void initContent() {
		Date date = dateBar.getDateTime();
		// For example, an integer wheel at 36 and a decimal wheel at 4 give 36.4f.
		Float value = integerWheel.getCurrentItem() + decimalWheel.getCurrentItem()/10.0f;
		long r = 0;
		
		if (recordId < 0){
			UserSession session = new UserSession(this);
			String userId = session.getUserId();
			// The current time in milliseconds is the first argument, and the last two dates are
			// both set to now.
			Complementc4 data = new Complementc4(new Date().getTime(), userId, value, date, new Date(), new Date());
			r = dao.insert(data);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "COMPLEMENTC4", data));
		}
		else{
			Complementc4 data = dao.load(recordId);			
			data.setExamDate(date);
			data.setUpdateDate(new Date());
			data.setValue(value);
			
			r = dao.insertOrReplace(data);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("alter", "COMPLEMENTC4", data));
		}
		// Both insert and insertOrReplace return a row id, and any result of 0 or more shows the
		// success toast.
		if (r >= 0){
			Toast.makeText(this, R.string.save_operate_succeed, Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(this, R.string.save_operate_fail, Toast.LENGTH_SHORT).show();
		
		finish();
	}
	
	@Override
	public final void setupTitleBar(int mode) {
		super.setupTitleBar(mode);
		if (mode == 0) {
			contentLayout.setVisibility(View.GONE);
		}
		else if (mode == 1) {
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes the activity and mode 1 to TitleModeListener, while the Button2 listener passes 0.
	 */
	static class ComplementC4Button1Listener extends TitleModeListener {
		ComplementC4Button1Listener(BodyComplementC4Activity activity) {
			super(activity, 1);
		}
	}

	static class ComplementC4Button2Listener extends TitleModeListener {
		ComplementC4Button2Listener(BodyComplementC4Activity activity) {
			super(activity, 0);
		}
	}

	static class ComplementC4Button3Listener extends HomeListener {
		ComplementC4Button3Listener(BodyComplementC4Activity activity) {
			super(activity);
		}
	}

	/**
	 * Reads both wheels on every change, so turning either one updates the level. oldValue and
	 * newValue go unused.
	 */
	static class ComplementC4IntegerWheelListener implements OnWheelChangedListener {
		private final BodyComplementC4Activity activity;

		ComplementC4IntegerWheelListener(BodyComplementC4Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			activity.showStatus(activity.integerWheel.getCurrentItem() + activity.decimalWheel.getCurrentItem() / 10.0f);
		}
	}
}

/*
 * Edits one BodyFluid record, which holds an in amount with its type, an out amount with its type,
 * and an exam date. The amount is picked on two wheels, hundreds from 0 to 9 and units from 0 to
 * 99, so it runs from 0 to 999. A radio pair decides whether the amount and the typed fluid kind
 * count as in or out. The first onResume loads the record named by a positive intent "id", or else
 * sets the wheels to 550. BodyFluidTextWatcher copies the typed kind beside the checked side's
 * label. Saving writes the chosen side, zeroes the other, and sends an add or alter message;
 * deleting sends a delete message and removes the row.
 */
package cn.selbelor.bhrw.healthexam;

import android.text.TextWatcher;
import android.text.Editable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import antistatic.spinnerwheel.WheelView;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class BodyFluidActivity extends MeasureBaseActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Holds -1 when the intent has no "id" extra. Negative inserts on save; any other value, 0
	 * included, loads and updates.
	 */
	Long recordId = null;
	BodyFluidDao dao = null;
	
	private DateTimeBar dateBar = null;
	private WheelVerticalView hundredsWheel = null;
	private WheelVerticalView unitsWheel = null;
	private RadioButton inRadio = null;
	private RadioButton outRadio = null;
	private TextView inLabel;
	private TextView outLabel;
	private LinearLayout contentLayout = null;
	/**
	 * Set on the first onResume, so later resumes keep the wheels, radios and text the user
	 * changed.
	 */
	private boolean valuesLoaded = false;
	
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
		setContentView(R.layout.activity_body_fluid);
		dao = MyApplication.getDaoSession(this).getBodyFluidDao();
		recordId = getIntent().getLongExtra("id", -1);
		contentLayout = (LinearLayout)findViewById(R.id.content);
		
		ImageView view1 = (ImageView)findViewById(R.id.button1);
		view1.setOnClickListener(new BodyFluidButton1Listener(this));
		ImageView view2 = (ImageView)findViewById(R.id.button2);
		view2.setOnClickListener(new BodyFluidButton2Listener(this));
		ImageView view3 = (ImageView)findViewById(R.id.button3);
		view3.setOnClickListener(new BodyFluidButton3Listener(this));

		dateBar = (DateTimeBar)findViewById(R.id.dateBar);
		hundredsWheel = (WheelVerticalView)findViewById(R.id.hundredsWheel);
		unitsWheel = (WheelVerticalView)findViewById(R.id.unitsWheel);
		inRadio = (RadioButton)findViewById(R.id.inRadio);
		outRadio = (RadioButton)findViewById(R.id.outRadio);
		
		hundredsWheel.setCyclic(true);
		unitsWheel.setCyclic(true);
		
		// On both wheels the index equals the number shown, so hundreds 3 and units 75 read back
		// as 375.
		hundredsWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		unitsWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 99));
		// The activity itself listens, but both of its onChanged bodies are empty, so turning a
		// wheel changes nothing else on screen; the amount is read only when saving.
		hundredsWheel.addChangingListener(this);
		unitsWheel.addChangingListener(this);
		
		inLabel = (TextView)findViewById(R.id.inLabel);
		outLabel = (TextView)findViewById(R.id.outLabel);

		EditText edt = (EditText)findViewById(R.id.typeInput);
		// Attached here, before onResume fills the field, so a loaded type also reaches the
		// labels.
		edt.addTextChangedListener(new BodyFluidTextWatcher(this));
		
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
					// The delete message is built from the loaded record before deleteByKey
					// removes the row.
					DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("delete", "BODY_FLUID", dao.load(recordId)));
					dao.deleteByKey(recordId);
				}
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		setCenterTitle("\u4f53\u6db2");
		// The wheels and fields are filled only on the first resume, so unsaved input survives
		// later resumes.
		if (valuesLoaded) {
			super.onResume();
			return;
		}
		valuesLoaded = true;
		// The defaults give 5*100 + 50 = 550 for a new record.
		int h = 5;
		int u = 50;
		if (recordId > 0) {
			BodyFluid data = dao.load(recordId);
			int vi = data.getInValue();
			int vo = data.getOutValue();
			EditText edt = (EditText)findViewById(R.id.typeInput);
			// A record with an in amount above 0 opens on the in side; otherwise the out side is
			// shown, so a record with both amounts at 0 opens on the out side.
			if (vi > 0) {
				// For an amount of 375, h is 3 and u is 75.
				h = vi/100;
				u = vi%100;
				// The radio is checked before setText, because the watcher that setText fires
				// reads it to choose which label gets the text.
				inRadio.setChecked(true);
				edt.setText(data.getInType());
			}
			else {
				h = vo/100;
				u = vo%100;
				outRadio.setChecked(true);
				edt.setText(data.getOutType());
			}
			Date d = data.getExamDate();
			dateBar.setDate(d);
			if (d != null)
				dateBar.setTime(d);
		}
		
		hundredsWheel.setCurrentItem(h);
		unitsWheel.setCurrentItem(u);
		
		super.onResume();
	}
		
	@Override
	public final void initContent() {
		Date date = dateBar.getDateTime();
		int h = hundredsWheel.getCurrentItem();
		int u = unitsWheel.getCurrentItem();
		// For example, hundreds 3 and units 75 give 375.
		int amount = h*100 + u;
		int inVal = 0;
		int outVal = 0;
		String inType = "";
		String outType = "";
		
		EditText edt = (EditText)findViewById(R.id.typeInput);
		// Only the checked side receives the amount and the typed text; the other side stays 0
		// with an empty string.
		if (inRadio.isChecked()) {
			inVal = amount;
			inType = edt.getText().toString();
		}
		else {
			outVal = amount;
			outType = edt.getText().toString();
		}
			
		
		long r = 0;
		
		if (recordId < 0){
			UserSession session = new UserSession(this);
			String userId = session.getUserId();
			// The first argument is the current time in milliseconds, and the creation and update
			// dates are both now.
			BodyFluid data = new BodyFluid(new Date().getTime(), userId, inVal, inType, outVal, outType, date, new Date(), new Date());
			r = dao.insert(data);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "BODY_FLUID", data));
		}
		else{
			BodyFluid data = dao.load(recordId);			
			data.setExamDate(date);
			data.setUpdateDate(new Date());

			// All four fields are overwritten, so switching the radio moves the amount to the
			// other side and clears the first.
			data.setInType(inType);
			data.setInValue(inVal);
			data.setOutType(outType);
			data.setOutValue(outVal);
			r = dao.insertOrReplace(data);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("alter", "BODY_FLUID", data));
		}
		// A returned row id of 0 or more counts as success.
		if (r >= 0){
			Toast.makeText(this, R.string.save_operate_succeed, Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(this, R.string.save_operate_fail, Toast.LENGTH_SHORT).show();
		
		finish();
	}
	@Override
	public final void setupTitleBar(int mode) {
		// Mode 0 hides the content block and mode 1 shows it; any other mode leaves its visibility
		// as it was.
		super.setupTitleBar(mode);
		if (mode == 0) {
			contentLayout.setVisibility(View.GONE);
		}
		else if (mode == 1) {
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
	}

	/**
	 * Passes mode 1 to TitleModeListener, while the Button2 listener passes 0.
	 */
	static class BodyFluidButton1Listener extends TitleModeListener {
		BodyFluidButton1Listener(BodyFluidActivity activity) {
			super(activity, 1);
		}
	}

	static class BodyFluidButton2Listener extends TitleModeListener {
		BodyFluidButton2Listener(BodyFluidActivity activity) {
			super(activity, 0);
		}
	}

	static class BodyFluidButton3Listener extends HomeListener {
		BodyFluidButton3Listener(BodyFluidActivity activity) {
			super(activity);
		}
	}

	/** Shows the typed kind of fluid beside the checked side's label. */
	static class BodyFluidTextWatcher implements TextWatcher {
		private final BodyFluidActivity activity;

		BodyFluidTextWatcher(BodyFluidActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The radio is read on each edit, so the text goes beside whichever side is checked at
			// that moment. The other label gets only its base text and a space.
			boolean in = activity.inRadio.isChecked();
			activity.inLabel.setText(activity.getString(R.string.fluid_in) + " " + (in ? s : ""));
			activity.outLabel.setText(activity.getString(R.string.fluid_out) + " " + (in ? "" : s));
		}
	}
}

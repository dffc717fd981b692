/*
 * Edits one DropDegrees record, which holds a whole number typed into valueInput and an exam date.
 * A positive intent "id" makes onCreate load the record into the field and date bar, and the first
 * onResume loads it again to show its level; without one, the level for 0 is shown. Each edit of
 * the field reaches showStatus through DropDegreesTextWatcher. Saving parses the field, inserts or
 * updates the record, sends an add or alter message through DataSyncService and closes the screen.
 * Deleting sends a delete message and then removes the row.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.DropDegrees;
import cn.selbelor.bhrw.dao.greendao.DropDegreesDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class BodyDropGreesActivity extends MeasureBaseActivity implements View.OnClickListener {

	EditText valueInput;	
	/**
	 * Holds -1 when the intent has no "id" extra. A negative value inserts on save; any other
	 * value, 0 included, loads and updates.
	 */
	Long recordId = null;
	DropDegreesDao dao = null;
	private DateTimeBar dateBar = null;
	private boolean valuesShown = false;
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
		setContentView(R.layout.activity_body_dropgrees);
		dao = MyApplication.getDaoSession(this).getDropDegreesDao();
		recordId = getIntent().getLongExtra("id", -1);
		valueInput = (EditText)findViewById(R.id.valueInput);
		// The watcher is attached before the field is filled below, so setText for a loaded record
		// also runs afterTextChanged and updates the level.
		valueInput.addTextChangedListener(new DropDegreesTextWatcher(this));
		
		contentLayout = (LinearLayout)findViewById(R.id.content);
		
		ImageView view1 = (ImageView)findViewById(R.id.button1);
		view1.setOnClickListener(new DropDegreesButton1Listener(this));
		ImageView view2 = (ImageView)findViewById(R.id.button2);
		view2.setOnClickListener(new DropDegreesButton2Listener(this));
		ImageView view3 = (ImageView)findViewById(R.id.button3);
		view3.setOnClickListener(new DropDegreesButton3Listener(this));

		dateBar = (DateTimeBar)findViewById(R.id.dateBar);
		
		if (recordId > 0){
			DropDegrees data = dao.load(recordId);
			// String.valueOf writes the number without grouping, for example 40 as "40", which the
			// watcher and initContent can parse back.
			valueInput.setText(String.valueOf(data.getValue()));
			Date d = data.getExamDate();
			dateBar.setDate(d);
			if (d != null)
				dateBar.setTime(d);
		}
		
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
					// removes the row it reads.
					DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("delete", "DROP_DEGREES", dao.load(recordId)));
					dao.deleteByKey(recordId);
				}
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		setCenterTitle("\u6ef4\u5ea6");
		// The values are filled on the first resume only, so unsaved input survives later ones.
		if (valuesShown) {
			super.onResume();
			return;
		}
		valuesShown = true;
		// A new record shows the level for 0, matching how an empty field is treated.
		int v = 0;
		if (recordId > 0) {
			DropDegrees data = dao.load(recordId);
			v = data.getValue();
			Date d = data.getExamDate();
			dateBar.setDate(d);
			if (d != null)
				dateBar.setTime(d);
		}
		showStatus(v);
		super.onResume();
	}
	
	/**
	 * Turns the level from DropDegreesLevel into a colour, a status label and a description text:
	 * blue and normal for 0, yellow and attention for 1, red and high risk for 2. Any other level
	 * gets the normal look.
	 */
	final void showStatus(int value) {
		int ic = 0;
		int sr = 0;
		int dr = 0;
		switch(DropDegreesLevel.getLevel(value)) {
		case 0:
			ic = R.color.blue;
			sr = R.string.label_status_norm;
			dr = R.string.desc_dropdegrees_normal;
			break;
		case 1:
			ic = R.color.yellow;
			sr = R.string.label_status_attention;
			dr = R.string.desc_dropdegrees_mildly;
			break;
		case 2:
			ic = R.color.red;
			sr = R.string.label_status_highrisk;
			dr = R.string.desc_dropdegrees_severely;		
			break;
		default:
			ic = R.color.blue;
			sr = R.string.label_status_norm;
			dr = R.string.desc_dropdegrees_normal;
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
		String strValue = valueInput.getText().toString();
		// An empty field is stored as 0, the same value the watcher shows for it.
		if (strValue.equals(""))
			strValue = "0";
		int value;
		try {
			// Text that is not an int, or a number beyond the int range, fails here. The failure
			// toast shows and the method returns before any write or sync.
			value = Integer.valueOf(strValue);
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.save_operate_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		long r = 0;
		
		if (recordId < 0){
			UserSession session = new UserSession(this);
			String userId = session.getUserId();
			// The first argument is the current time in milliseconds, and the creation and update
			// dates are both now.
			DropDegrees data = new DropDegrees(new Date().getTime(), userId, value, date, new Date(), new Date());
			r = dao.insert(data);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "DROP_DEGREES", data));
		}
		else{
			DropDegrees data = dao.load(recordId);			
			data.setExamDate(date);
			data.setUpdateDate(new Date());
			data.setValue(value);
			
			// Writes the changed record back under its existing key.
			r = dao.insertOrReplace(data);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("alter", "DROP_DEGREES", data));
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
		super.setupTitleBar(mode);
		if (mode == 0) {
			contentLayout.setVisibility(View.GONE);
		}
		else if (mode == 1) {
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes mode 1 to TitleModeListener, while the Button2 listener passes 0 and the Button3
	 * listener uses HomeListener.
	 */
	static class DropDegreesButton1Listener extends TitleModeListener {
		DropDegreesButton1Listener(BodyDropGreesActivity activity) {
			super(activity, 1);
		}
	}

	static class DropDegreesButton2Listener extends TitleModeListener {
		DropDegreesButton2Listener(BodyDropGreesActivity activity) {
			super(activity, 0);
		}
	}

	static class DropDegreesButton3Listener extends HomeListener {
		DropDegreesButton3Listener(BodyDropGreesActivity activity) {
			super(activity);
		}
	}

	/** Shows the level of the typed titre; an empty field counts as 0. */
	static class DropDegreesTextWatcher implements TextWatcher {
		private final BodyDropGreesActivity activity;

		DropDegreesTextWatcher(BodyDropGreesActivity activity) {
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
			try {
				// An empty field maps to 0 before parsing, since parseInt would throw on it.
				activity.showStatus(s.length() == 0 ? 0 : Integer.parseInt(s.toString()));
			} catch (NumberFormatException e) {
				// More digits than an int holds: the shown level stays.
			}
		}
	}
}

/*
 * Edits a single cure schedule record, either creating a new one or changing a stored one chosen
 * by the "key_id" extra. onCreate reads that extra into scheduleId, where a negative value means a
 * new record, and fills the fields from the stored row when it is not negative. save() checks the
 * inputs, writes the row through the DAO, then resets the reminder alarm and queues a sync
 * message. Both the title bar's save button and the save menu item call save() and turn its
 * numeric result into a toast. Delete is offered only for a stored record.
 */
package cn.selbelor.bhrw.reminder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.CureScheduleDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class CureScheEditorActivity extends BaseActivity {
	
	/**
	 * Set from the "key_id" extra with a default of -1, so it is never null after onCreate. Any
	 * negative value selects the add path in save() and hides the delete menu item.
	 */
	private Long scheduleId = null;
	private EditText remarkEdit;
	private EditText nameEdit;
	private EditText doctorEdit;
	DateTimeBar examDateBar;
	private CureScheduleDao cureScheduleDao = null;
	
	/**
	 * Saves the schedule. Returns 1 when the name is empty, 3 when the doctor is empty,
	 * 4 when storing failed and 5 on success.
	 */
	final int save() {		
		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) 
			return 1;
		
		String doctor = doctorEdit.getText().toString();
		if (TextUtils.isEmpty(doctor))
			return 3;
					
		Date examDate = examDateBar.getDateTime();			
		long result = -1;
		// A new record takes the current time in milliseconds as its key and the signed-in user's
		// id, which the list screen's query filters on.
		if (scheduleId == null || scheduleId <0) {
			String uid = new UserSession(this).getUserId();
			CureSchedule records = new CureSchedule(new Date().getTime(), 
													uid,
													name,
													name,
													doctor,
													remarkEdit.getText().toString(),
													true,
													examDate,
													new Date(),
													new Date());
			result = cureScheduleDao.insert(records);			
			ReminderAlarmScheduler.setAlarm(this, records);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "CURE_SCHEDULE", records));
						
		} else {
			CureSchedule schedule = cureScheduleDao.load(scheduleId);
			// Name and hospital are both set from the name field, so onCreate reading
			// getHospital() back into the name field shows what was typed.
			schedule.setName(name);
			schedule.setHospital(name);
			schedule.setDoctor(doctor);
			schedule.setExamDate(examDate);
			schedule.setRemark(remarkEdit.getText().toString());
			schedule.setUpdateDate(new Date());
			result = cureScheduleDao.insertOrReplace(schedule);
			
			// The alarm is cancelled and then set again so it follows the new exam date. The sync
			// message is sent as "alter" rather than "add" because the row already exists.
			ReminderAlarmScheduler.cancelAlarm(this, schedule);
			ReminderAlarmScheduler.setAlarm(this, schedule);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("alter", "CURE_SCHEDULE", schedule));
			
		}
		
		return (result >= 0) ? 5 : 4;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curescheeditor);
		
		scheduleId = getIntent().getLongExtra("key_id", -1L);
		cureScheduleDao = MyApplication.getDaoSession(this).getCureScheduleDao();
		
		setLeftText(R.string.cancel_title);
		setLeftBtnClickedListener(new CancelClickListener2(this));
		
		setRightText(R.string.save_title);
		setRightBtnClickedListener(new SaveClickListener2(this));
				
		remarkEdit = (EditText)findViewById(R.id.hospitalName_Edit);
		nameEdit = (EditText)findViewById(R.id.name_Edit);
		doctorEdit = (EditText)findViewById(R.id.doctor_Edit);
		examDateBar = (DateTimeBar)findViewById(R.id.examDateTimeBar);				
		// In edit mode the title changes, and the three text fields and the date bar are loaded
		// from the stored row before the user sees them.
		if (scheduleId != null && scheduleId >= 0) {
			setCenterTitle(R.string.cure_schedule_modify);
			CureSchedule schedule = cureScheduleDao.load(scheduleId);
			remarkEdit.setText(schedule.getRemark());		
			doctorEdit.setText(schedule.getDoctor());
			nameEdit.setText(schedule.getHospital());
			Date date = schedule.getExamDate();
			examDateBar.setDateTime(date);			
		} else {
			setCenterTitle(R.string.cure_schedule_add);
		}
	
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.view_edit, menu);		
		// scheduleId is -1 when no "key_id" extra was given, so a new record gets no delete entry.
		if (scheduleId < 0 )
			menu.findItem(R.id.menu_id_delete).setVisible(false);			
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case R.id.menu_id_save : {
					// Uses the same result codes as the title bar's save button, except that an
					// unknown code here closes the screen without a toast.
					int nResult = CureScheEditorActivity.this.save();
					switch (nResult) {
						case 1:
							Toast.makeText(this, R.string.input_cure_name, Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(this, R.string.input_cure_doctor, Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
							break;
						case 5:
							Toast.makeText(this, R.string.saved_success, Toast.LENGTH_SHORT).show();
							finish();
							break;
						default:
							finish();
							break;
					}
				}
				break;
				
			case R.id.menu_id_delete:
				if (scheduleId >= 0) {
					// The alarm is cancelled and the server told before the row goes.
					CureSchedule schedule = cureScheduleDao.load(scheduleId);
					ReminderAlarmScheduler.cancelAlarm(this, schedule);
					DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("delete", "CURE_SCHEDULE", schedule));
					MyApplication.getDaoSession(this).getCureScheduleDao().deleteByKey(scheduleId);
					finish();
				}
				break;
			
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cancel discards any edits simply by closing the screen; nothing is written.
	 */
	static class CancelClickListener2 implements View.OnClickListener {
		private final CureScheEditorActivity activity;

		CancelClickListener2(CureScheEditorActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	static class SaveClickListener2 implements View.OnClickListener {
		private final CureScheEditorActivity activity;

		SaveClickListener2(CureScheEditorActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			switch (activity.save()) {
				case 1:
					Toast.makeText(activity, R.string.input_cure_name, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(activity, R.string.input_cure_doctor, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_SHORT).show();
					activity.finish();
					break;
			}
		}
	}
}

/*
 * Adds or edits a free-form reminder made of a remark text and a notification time. onCreate reads
 * the "key_id" extra into remindId, where -1 (the default) means a new reminder, and onResume
 * loads the stored reminder into the fields once. The static save method, called from the title
 * bar's save button, checks the remark, writes the row through the DAO, schedules the alarm and
 * queues a sync message.
 */
package cn.selbelor.bhrw.reminder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.MoreThings;
import cn.selbelor.bhrw.dao.greendao.MoreThingsDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class CustomRemindEditorActivity extends BaseActivity {

	EditText remarkEdit;
	DateTimeBar notifyTimeBar;
	Long remindId = null;
	/**
	 * Set after the stored reminder has been copied into the fields, so later onResume calls leave
	 * the user's edits alone.
	 */
	boolean recordLoaded = false;
	
	/**
	 * Saves the reminder. Returns 1 when the remark is empty,
	 * 4 when storing failed and 5 on success.
	 */
	static int save(CustomRemindEditorActivity activity) {
		Date notifyTime = activity.notifyTimeBar.getDateTime();
		String remark = activity.remarkEdit.getText().toString();
		if (TextUtils.isEmpty(remark))
			return 1;
		
		MoreThingsDao moreThingsDao = MyApplication.getDaoSession(activity).getMoreThingsDao();
		long result;
		// A non-negative id means an existing row. It is loaded, updated in place with a fresh
		// update date and replaced. Its alarm is cancelled and set again for the new notify time
		// before an "alter" message is queued.
		if (activity.remindId != null && activity.remindId >= 0) {
			MoreThings things = moreThingsDao.load(activity.remindId);
			things.setNotifyTime(notifyTime);
			things.setRemark(remark);
			things.setUpdateDate(new Date());
			result = moreThingsDao.insertOrReplace(things);
			
			ReminderAlarmScheduler.cancelAlarm(activity, things);
			ReminderAlarmScheduler.setAlarm(activity, things);
			DataSyncService.uploadToService(activity, SyncMessageFactory.createMessage("alter", "MORE_THINGS", things));
		} else {
			// A new reminder is enabled from the start, takes the current time in milliseconds as
			// its key and carries the signed-in user's id, which the list screen's query filters
			// on.
			MoreThings things = new MoreThings();
			things.setNotifyTime(notifyTime);
			things.setRemark(remark);
			things.setUpdateDate(new Date());
			things.setCreateDate(new Date());
			things.setEnable(true);
			things.setId(new Date().getTime());
			things.setUserId(new UserSession(activity).getUserId());
			result = moreThingsDao.insert(things);
			
			// The alarm and the "add" sync message receive the same object that was inserted,
			// including its time-based key.
			ReminderAlarmScheduler.setAlarm(activity, things);
			DataSyncService.uploadToService(activity, SyncMessageFactory.createMessage("add", "MORE_THINGS", things));
		}
		
		return (result >= 0) ? 5 : 4;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customremindeditor);
		
		remindId = getIntent().getLongExtra("key_id", -1L);
				
		// The add title is shown first; onResume switches it to the modify title when an id was
		// passed.
		setCenterTitle(R.string.more_things_add);
		
		setLeftText(R.string.cancel_title);
		setLeftBtnClickedListener(new CancelClickListener3(this));
		
		setRightText(R.string.save_title);
		setRightBtnClickedListener(new SaveClickListener3(this));
		
		remarkEdit = (EditText)findViewById(R.id.remark_edit);
		notifyTimeBar = (DateTimeBar)findViewById(R.id.examDateTimeBar);
	}
	
	
	@Override
	protected void onResume() {
		// This runs on every resume, but the fields are filled from the stored record only the first
		// time, so edits made before the activity left the foreground are kept.
		if (remindId != null && remindId >= 0) {
			setCenterTitle(R.string.more_things_modify);
			if (!recordLoaded) {
				DaoSession dao = MyApplication.getDaoSession(this);
				MoreThings things = dao.getMoreThingsDao().load(remindId);
				remarkEdit.setText(things.getRemark());
				notifyTimeBar.setDateTime(things.getNotifyTime());
				recordLoaded = true;
			}
		} else {
			setCenterTitle(R.string.more_things_add);
		}
	
		super.onResume();
	}
	

	static class CancelClickListener3 implements View.OnClickListener {
		private final CustomRemindEditorActivity activity;

		CancelClickListener3(CustomRemindEditorActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	static class SaveClickListener3 implements View.OnClickListener {
		private final CustomRemindEditorActivity activity;

		SaveClickListener3(CustomRemindEditorActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Any code other than 1 or 4 is treated as success, so the screen closes after the
			// toast.
			switch (save(activity)) {
				case 1:
					Toast.makeText(activity, R.string.input_memo_remark, Toast.LENGTH_SHORT).show();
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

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
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.MediReminderDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds or edits a medication reminder: the medicine, the dose, the times of the day and for how
 * many days. Started with "key_id" to edit, without it to add.
 */
public class MediReminderEditorActivity extends BaseActivity {

	private static final long DAY = 24L * 3600 * 1000;
	private Long reminderId = null;
	EditText nameEdit;
	EditText takeNumEdit;
	EditText unitEdit;
	EditText timesEdit;
	EditText daysEdit;
	EditText remarkEdit;
	private MediReminderDao mediReminderDao = null;

	/**
	 * "8:00, 20:00" becomes "08:00,20:00"; null when a time does not parse or none is given.
	 */
	static String parseTimes(String text) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
		format.setLenient(false);
		StringBuilder times = new StringBuilder();
		for (String time : text.trim().split("[,，\\s]+")) {
			try {
				if (times.length() > 0)
					times.append(',');
				times.append(format.format(format.parse(time)));
			} catch (ParseException e) {
				return null;
			}
		}
		return times.toString();
	}

	/**
	 * Saves the reminder. Returns 1 when the name is empty, 2 when the times are missing or do not
	 * read as HH:mm, 4 when the dose does not read as a number or storing failed and 5 on success.
	 */
	final int save() {
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name))
			return 1;
		String times = parseTimes(timesEdit.getText().toString());
		if (times == null)
			return 2;
		String takeNum = takeNumEdit.getText().toString().trim();
		float takeNumValue;
		try {
			takeNumValue = TextUtils.isEmpty(takeNum) ? 1f : Float.parseFloat(takeNum);
		} catch (NumberFormatException e) {
			return 4;
		}

		boolean isNew = reminderId == null || reminderId < 0;
		MediReminder reminder = isNew ? new MediReminder() : mediReminderDao.load(reminderId);
		Date now = new Date();
		if (isNew) {
			reminder.setId(now.getTime());
			reminder.setUserId(new UserSession(this).getUserId());
			reminder.setCreateDate(now);
			reminder.setEnable(true);
			reminder.setIntervalDays(1);
			reminder.setStartDate(new Date(now.getYear(), now.getMonth(), now.getDate()));
		}
		reminder.setName(name);
		reminder.setTakeNum(takeNumValue);
		reminder.setMediUnit(unitEdit.getText().toString().trim());
		reminder.setRemindTimes(times);
		String days = daysEdit.getText().toString().trim();
		// The end date is the last day with doses; no days given means no end.
		reminder.setEndDate(TextUtils.isEmpty(days) ? null
				: new Date(reminder.getStartDate().getTime() + (Integer.parseInt(days) - 1) * DAY));
		reminder.setRemark(remarkEdit.getText().toString());
		reminder.setUpdateDate(now);

		long result = isNew ? mediReminderDao.insert(reminder) : mediReminderDao.insertOrReplace(reminder);
		ReminderAlarmScheduler.cancelAlarm(this, reminder);
		ReminderAlarmScheduler.setAlarm(this, reminder);
		DataSyncService.uploadToService(this,
				SyncMessageFactory.createMessage(isNew ? "add" : "alter", "MEDI_REMINDER", reminder));
		return (result >= 0) ? 5 : 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medireminder_editor);

		reminderId = getIntent().getLongExtra("key_id", -1L);
		mediReminderDao = MyApplication.getDaoSession(this).getMediReminderDao();

		setLeftText(R.string.cancel_title);
		setLeftBtnClickedListener(new CancelClickListener(this));
		setRightText(R.string.save_title);
		setRightBtnClickedListener(new SaveClickListener(this));

		nameEdit = (EditText) findViewById(R.id.medi_name_edit);
		takeNumEdit = (EditText) findViewById(R.id.take_num_edit);
		unitEdit = (EditText) findViewById(R.id.medi_unit_edit);
		timesEdit = (EditText) findViewById(R.id.remind_times_edit);
		daysEdit = (EditText) findViewById(R.id.days_edit);
		remarkEdit = (EditText) findViewById(R.id.remark_edit);
		if (reminderId >= 0) {
			setCenterTitle(R.string.medication_reminder_title);
			MediReminder reminder = mediReminderDao.load(reminderId);
			nameEdit.setText(reminder.getName());
			takeNumEdit.setText(DisplayRemdInfoActivity.formatNum(reminder.getTakeNum()));
			unitEdit.setText(reminder.getMediUnit());
			timesEdit.setText(reminder.getRemindTimes());
			if (reminder.getEndDate() != null)
				daysEdit.setText(""
						+ ((reminder.getEndDate().getTime() - reminder.getStartDate().getTime()) / DAY + 1));
			remarkEdit.setText(reminder.getRemark());
		} else {
			setCenterTitle(R.string.medication_reminder_add);
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		private final MediReminderEditorActivity activity;

		CancelClickListener(MediReminderEditorActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	static class SaveClickListener implements View.OnClickListener {
		private final MediReminderEditorActivity activity;

		SaveClickListener(MediReminderEditorActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			switch (activity.save()) {
				case 1:
					Toast.makeText(activity, R.string.input_medi_name, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(activity, R.string.input_medi_times, Toast.LENGTH_SHORT).show();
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

/*
 * Shows the alert for a fired reminder, launched by ReminderReceiver with a record id and a type
 * code. onCreate loads the record of that type from the DAO session and fills the title, subtitle,
 * remark, time and label texts; missing or negative extras end the activity at once. onResume
 * holds a wake lock that turns the screen on. onPause, the back key and the dismiss button each
 * send ACTION_CANCEL to ReminderService to stop the sound, and onPause and the dismiss button also
 * release the lock. The lock lives in a static field, so all instances of this activity share it.
 */
package cn.selbelor.bhrw.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.MoreThings;
import cn.selbelor.bhrw.util.DateFormatUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The reminder notify activity
 */
public class ReminderNotifyActivity extends Activity {
	private static final String LOG_TAG = ReminderNotifyActivity.class
			.getSimpleName();

	/**
	 * Static, so an alert that resumes while a lock is held reuses it instead of taking another;
	 * each release path sets it back to null so the next onResume acquires a fresh one.
	 */
	private static PowerManager.WakeLock wakeLock;

	private TextView titleText = null;
	private TextView subtitleText = null;
	private TextView remarkText = null;
	private TextView timeText = null;
	private TextView labelText = null;

	/**
	 * Overwritten in onCreate from the intent, where -1 is the missing value that the check below
	 * rejects.
	 */
	private Long reminderId = -1l;
	private int reminderType = 4;

	@Override
	public void onBackPressed() {
		// Sent before super.onBackPressed finishes the activity; onPause sends the same action
		// again as the activity leaves.
		Intent dismissIntent = new Intent("cn.selbelor.bhrw.reminder.ACTION_CANCEL").setClass(this, ReminderService.class);
		startService(dismissIntent);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reminder_alarm_activity_view);

		reminderId = getIntent().getLongExtra(
				"key_reminder_id", -1);
		reminderType = getIntent().getIntExtra(
				"key_reminder_type", -1);
		// Both extras must be non-negative; otherwise the activity logs and closes without showing
		// anything.
		if (reminderId >= 0 && reminderType >= 0) {
			// Show the window over the lock screen
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			// Set the button listener
			Button button = (Button) findViewById(R.id.confirm_dismiss);
			button.setOnClickListener(new DismissClickListener(this));

			// Initiate the text views
			titleText = (TextView) findViewById(R.id.title_text);
			subtitleText = (TextView) findViewById(R.id.subtitle_text);
			remarkText = (TextView) findViewById(R.id.remark_text);
			timeText = (TextView) findViewById(R.id.time_text);
			labelText = (TextView) findViewById(R.id.label_text);

			// Exam and memo alerts show their stored time as hours and minutes, e.g. 14:05.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm",
					Locale.CHINA);
			String tips = null;
			switch (reminderType) {
			// Type 2 is an exam schedule: hospital and doctor fill the title on two lines, and the
			// subtitle is hidden.
			case 2:
				CureSchedule schedule = MyApplication.getDaoSession(this)
						.getCureScheduleDao().load(reminderId);
				subtitleText.setVisibility(View.GONE);
				titleText.setText(schedule.getHospital() + "\n"
						+ schedule.getDoctor());
				remarkText.setText(schedule.getRemark());
				timeText.setText(format.format(schedule.getExamDate()));
				tips = getString(R.string.come_to_midify_plan_tips)
						+ "  -  " + getString(R.string.exam_count_main_text);
				labelText.setText(tips);
				break;
			// Type 3 is a memo: only its remark and notify time are shown.
			case 3:
				MoreThings things = MyApplication.getDaoSession(this)
						.getMoreThingsDao().load(reminderId);
				subtitleText.setVisibility(View.GONE);
				titleText.setVisibility(View.GONE);
				remarkText.setText(things.getRemark());
				timeText.setText(format.format(things.getNotifyTime()));
				tips = getString(R.string.come_to_midify_plan_tips)
						+ "  -  " + getString(R.string.memo_count_main_text);
				labelText.setText(tips);
				break;
			// Type 4 is a medication reminder: the subtitle is built as HTML so the dose number
			// stands out in its own color between the text and the unit, and the time shown is the
			// current time rather than a stored one.
			case 4:
				MediReminder reminder = MyApplication.getDaoSession(this)
						.getMediReminderDao().load(reminderId);
				titleText.setText(reminder.getName());
				String unit = reminder.getMediUnit();
				String tmpString = "<font color=\"#818181\">服用  </font><font color=\"#0ab6f4\">"
						+ reminder.getTakeNum().intValue() + "</font><font color=\"#818181\">" + unit + " </font>";
				subtitleText.setText(Html.fromHtml(tmpString));
				timeText.setText(DateFormatUtil.formatCurrentTime());
				remarkText.setText(reminder.getRemark());
				tips = getString(R.string.come_to_midify_plan_tips)
						+"  -  " + getString(R.string.med_count_main_text);
				labelText.setText(tips);
				break;
			// Any other non-negative type leaves the layout's texts as they are.
			default:
				break;
			}
		} else {
			Log.e(LOG_TAG, "Invalid id and type");
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground, including by back press or another app, stops the ring and lets
		// the screen go off again.
		Intent ringIntent = new Intent("cn.selbelor.bhrw.reminder.ACTION_CANCEL").setClass(this, ReminderService.class);
		startService(ringIntent);
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(LOG_TAG, "Acquiring cpu wake lock");
		// A stored lock means an earlier resume still holds one, so this returns without acquiring
		// another.
		if (wakeLock != null) {
			Log.v(LOG_TAG,
					"Acquiring cpu wake lock: sCpuWakeLock != null return");
			return;
		}
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired and keeps it
		// on until release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, LOG_TAG);
		wakeLock.acquire();
	}

	/** Stops the ring, lets the screen go off again and closes the alert. */
	static class DismissClickListener implements View.OnClickListener {
		private final ReminderNotifyActivity activity;

		DismissClickListener(ReminderNotifyActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.startService(new Intent("cn.selbelor.bhrw.reminder.ACTION_CANCEL")
					.setClass(activity, ReminderService.class));
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			wakeLock = null;
			activity.finish();
		}
	}
}

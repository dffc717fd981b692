/*
 * Shows the reminder home screen as a full activity: a month calendar in which days that hold
 * items get a mark, a title bar with the month and previous/next buttons, and three rows with the
 * totals of medication reminders, exam schedules and memos. onCreate wires the title bar, the
 * calendar and its two listeners. onResume then reloads the counts and marks from the DAO session
 * each time the screen returns, so edits made in another screen show up. Tapping a row opens
 * DisplayListActivity with a type code (4 medication, 2 exam, 3 memo), the same codes
 * ReminderNotifyActivity switches on.
 */
package cn.selbelor.bhrw.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.customview.KCalendar;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.MediReminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReminderActivity extends BaseActivity implements OnClickListener {
	private static final String LOG_TAG = ReminderActivity.class
			.getSimpleName();

	/**
	 * Package-visible so the static nested listeners can reach the calendar and title label
	 * through their activity reference.
	 */
	KCalendar calendar = null;
	TextView dateText = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;

	/**
	 * Set in onCreate and read by onResume and markReminderDates, which the activity lifecycle
	 * runs after onCreate.
	 */
	private DaoSession daoSession = null;

	/**
	 * Marks the day of every stored medication reminder and every exam schedule on the calendar.
	 * Nothing filters by user. The old marks are cleared first, so a deleted item's day is no
	 * longer marked. Both kinds use the same drawable.
	 */
	private void markReminderDates() {
		calendar.clearMarks();
		List<MediReminder> alarmList = daoSession.getMediReminderDao()
				.loadAll();
		if (alarmList != null) {
			for (MediReminder reminder : alarmList) {
				// The mark's day comes from the time ReminderAlarmScheduler computes for the reminder.
				Date date = new Date(ReminderAlarmScheduler.getReminderTime(reminder));
				calendar.markDate(date, R.drawable.circle_blue, 10, 11);
			}
		}
		List<CureSchedule> cureList = daoSession.getCureScheduleDao()
				.loadAll();
		if (cureList != null) {
			for (CureSchedule schedule : cureList) {
				Date date = schedule.getExamDate();
				calendar.markDate(date, R.drawable.circle_blue, 10, 11);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (null != v) {
			Intent intent = null;
			// The three rows and the two title buttons all route here; ids outside these five are
			// ignored.
			switch (v.getId()) {
			case R.id.reminder_med_view:
				intent = new Intent(ReminderActivity.this,
						DisplayListActivity.class);
				// Type 4 selects the medication list; 2 and 3 below select exams and memos.
				intent.putExtra("type", 4);
				startActivity(intent);
				break;
			case R.id.reminder_exam_view:
				intent = new Intent(ReminderActivity.this,
						DisplayListActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			case R.id.reminder_notes_view:
				intent = new Intent(ReminderActivity.this,
						DisplayListActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				break;
			case R.id.title_left_iv_3:
				// This only asks the calendar to page; the title label changes only in
				// MonthChangeListener.
				calendar.showPreviousMonth();
				break;
			case R.id.title_right_iv_2:
				calendar.showNextMonth();
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_view);

		// Fetched before anything reads the DAOs, since onResume depends on it.
		daoSession = MyApplication.getDaoSession(this);
		// The title bar content is built here and handed to the base activity; its prev/next
		// buttons share this activity's onClick.
		LinearLayout centerLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.reminder_calender_title, null);
		dateText = (TextView) centerLayout.findViewById(R.id.title_right_tv);
		prevButton = (ImageButton) centerLayout
				.findViewById(R.id.title_left_iv_3);
		prevButton.setOnClickListener(this);
		nextButton = (ImageButton) centerLayout
				.findViewById(R.id.title_right_iv_2);
		nextButton.setOnClickListener(this);
		setCenterCustomView(centerLayout);

		calendar = (KCalendar) findViewById(R.id.calendentimepicker);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1: in March it is 2 and the label reads the
		// year followed by 3月.
		dateText.setText(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1)
				+ "月");
		// 监听所选中的日期
		calendar.setOnDateClickListener(new DateSelectListener(this));
		// 监听当前月份
		calendar.setOnMonthChangeListener(new MonthChangeListener(this));
	}

	@Override
	protected void onResume() {
		// Counts here are totals over each whole table, with no user or date filter, unlike
		// ReminderFragment, which counts one user's items on the selected day.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.reminder_med_view);
		TextView label = (TextView) layout.findViewById(R.id.left_label);
		label.setText(R.string.med_count_main_text);
		TextView count = ((TextView) (layout
				.findViewById(R.id.right_detail_text)));
		count.setText(daoSession.getMediReminderDao().count() + "");
		layout.setOnClickListener(this);
		ImageView icon = (ImageView) layout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.icon_med);
		icon.setVisibility(View.VISIBLE);

		layout = (RelativeLayout) findViewById(R.id.reminder_exam_view);
		label = (TextView) layout.findViewById(R.id.left_label);
		label.setText(R.string.exam_count_main_text);
		count = ((TextView) (layout.findViewById(R.id.right_detail_text)));
		count.setText(daoSession.getCureScheduleDao().count() + "");
		layout.setOnClickListener(this);
		icon = (ImageView) layout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.icon_exam);
		icon.setVisibility(View.VISIBLE);

		layout = (RelativeLayout) findViewById(R.id.reminder_notes_view);
		label = (TextView) layout.findViewById(R.id.left_label);
		label.setText(R.string.memo_count_main_text);
		count = ((TextView) (layout.findViewById(R.id.right_detail_text)));
		count.setText(daoSession.getMoreThingsDao().count() + "");
		icon = (ImageView) layout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.icon_memo);
		icon.setVisibility(View.VISIBLE);
		layout.setOnClickListener(this);

		// Marks are rebuilt after the counts and before super.onResume, each time the screen comes
		// back to the foreground.
		markReminderDates();
		super.onResume();
	}

	/**
	 * Turns the tapped day's text into a Date and makes it the calendar's selection; the row
	 * counts are not affected.
	 */
	static class DateSelectListener implements KCalendar.OnDateClickListener {
		private final ReminderActivity activity;

		DateSelectListener(ReminderActivity activity) {
			this.activity = activity;
		}

		public void onDateClick(int row, int col, String date) {
			try {
				// A text that fails to parse is only logged and leaves the previous selection in
				// place.
				activity.calendar.setSelectedDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			} catch (ParseException e) {
				Log.e(LOG_TAG, "Invalid date " + date);
			}
		}
	}

	static class MonthChangeListener implements KCalendar.OnMonthChangeListener {
		private final ReminderActivity activity;

		MonthChangeListener(ReminderActivity activity) {
			this.activity = activity;
		}

		/**
		 * Writes the year and month, as KCalendar reports them, into the title label.
		 */
		public void onMonthChange(int year, int month) {
			activity.dateText.setText(year + "年" + month + "月");
		}
	}
}

/*
 * Shows the reminder calendar as a fragment inside a BaseActivity, counting and marking only the
 * signed-in user's items. selectedDate starts at today's midnight in onCreate and can be changed
 * by a day tap. refreshCounts uses it to count that user's medication reminders, exams and memos
 * falling on that day. onResume reruns refreshCounts, clears the calendar and marks every day from
 * today on that holds a reminder date, exam or memo. onAttach must set the DAO session, and
 * onCreateView the root view, before onResume or a day tap calls refreshCounts.
 */
package cn.selbelor.bhrw.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.customview.KCalendar;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.CureScheduleDao.Properties;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.MediReminderDao;
import cn.selbelor.bhrw.dao.greendao.MoreThings;
import cn.selbelor.bhrw.dao.greendao.MoreThingsDao;
import cn.selbelor.bhrw.right.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReminderFragment extends Fragment implements OnClickListener {
	private static final String LOG_TAG = ReminderActivity.class
			.getSimpleName();

	KCalendar calendar = null;
	TextView dateText = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;

	private View rootView = null;

	private DaoSession daoSession = null;

	/**
	 * Day whose items the counts show and whose time is sent to the list screens; set in onCreate,
	 * so it is non-null from then on.
	 */
	Date selectedDate = null;

	/**
	 * Counts the three kinds of items inside a one-day window for the current user from
	 * UserSession, and sets each row's label, icon and click listener again on every call.
	 */
	final void refreshCounts() {
		Date date = new Date(selectedDate.getTime());
		// Hours, minutes and seconds are cleared on a copy, so selectedDate itself is left as it
		// is.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		UserSession session = new UserSession(getActivity());
		String pasId = session.getUserId();
		// The window is [date, nextDate): for a date at 00:00, nextDate is 24 × 60 × 60 × 1000 =
		// 86,400,000 ms later, so an item at 23:59 of that day counts and one at 00:00 of the next
		// day does not.
		Date nextDate = new Date(date.getTime() + (((long) 24) * 60 * 60 * 1000));
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		RelativeLayout layout = (RelativeLayout) rootView
				.findViewById(R.id.reminder_med_view);
		TextView label = (TextView) layout.findViewById(R.id.left_label);
		label.setText(R.string.med_count_main_text);
		TextView count = ((TextView) (layout
				.findViewById(R.id.right_detail_text)));
		// Medication reminders are counted through ReminderAlarmScheduler rather than a query
		// here; a null result shows 0.
		List<MediReminder> list = ReminderAlarmScheduler.getMediRemindersOfDay(daoSession.getMediReminderDao(),
				date, pasId);
		count.setText((list == null ? 0 : list.size()) + "");
		layout.setOnClickListener(this);
		ImageView icon = (ImageView) layout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.icon_med);
		icon.setVisibility(View.VISIBLE);

		layout = (RelativeLayout) rootView.findViewById(R.id.reminder_exam_view);
		label = (TextView) layout.findViewById(R.id.left_label);
		label.setText(R.string.exam_count_main_text);
		count = ((TextView) (layout.findViewById(R.id.right_detail_text)));
		QueryBuilder<CureSchedule> builder = daoSession.getCureScheduleDao()
				.queryBuilder();
		// An exam counts when its ExamDate lies in the window and it belongs to this user; ge and
		// lt make the start inclusive and the end exclusive.
		builder.where(builder.and(Properties.ExamDate.lt(nextDate),
				Properties.ExamDate.ge(date), Properties.UserId.eq(pasId)));
		count.setText(builder.list().size() + "");
		layout.setOnClickListener(this);
		icon = (ImageView) layout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.icon_exam);
		icon.setVisibility(View.VISIBLE);

		layout = (RelativeLayout) rootView.findViewById(R.id.reminder_notes_view);
		label = (TextView) layout.findViewById(R.id.left_label);
		label.setText(R.string.memo_count_main_text);
		count = ((TextView) (layout.findViewById(R.id.right_detail_text)));
		QueryBuilder<MoreThings> mbuilder = daoSession.getMoreThingsDao()
				.queryBuilder();
		// Memos are matched the same way, on NotifyTime.
		mbuilder.where(mbuilder.and(MoreThingsDao.Properties.NotifyTime.lt(nextDate),
				MoreThingsDao.Properties.NotifyTime.ge(date), MoreThingsDao.Properties.UserId.eq(pasId)));
		count.setText(mbuilder.list().size() + "");
		icon = (ImageView) layout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.icon_memo);
		icon.setVisibility(View.VISIBLE);
		layout.setOnClickListener(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The session is taken before super.onAttach; onResume and refreshCounts read it, and
		// attaching precedes both.
		daoSession = MyApplication.getDaoSession(activity);
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		if (null != v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.reminder_med_view:
				intent = new Intent(getActivity(), DisplayListActivity.class);
				intent.putExtra("type", 4);
				// The list screen gets the selected day as epoch milliseconds under "date",
				// alongside the type code.
				intent.putExtra("date", selectedDate.getTime());
				startActivity(intent);
				break;
			case R.id.reminder_exam_view:
				intent = new Intent(getActivity(), DisplayListActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("date", selectedDate.getTime());
				startActivity(intent);
				break;
			case R.id.reminder_notes_view:
				intent = new Intent(getActivity(), DisplayListActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("date", selectedDate.getTime());
				startActivity(intent);
				break;
			case R.id.title_left_iv_3:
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
	public void onCreate(Bundle savedInstanceState) {
		// Starts the selection at today's midnight, so the first refreshCounts counts today.
		selectedDate = new Date();
		selectedDate.setHours(0);
		selectedDate.setMinutes(0);
		selectedDate.setSeconds(0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in rootView because refreshCounts looks its rows up there rather than in the
		// activity.
		rootView = inflater.inflate(R.layout.reminder_view, null);
		View mainContentView = rootView;

		// The title content is inflated here and then installed into the host's title bar, whose
		// left and right buttons are cleared; the casts require the host to be a BaseActivity and
		// throw ClassCastException otherwise.
		LinearLayout centerLayout = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.reminder_calender_title,
						null);
		dateText = (TextView) centerLayout.findViewById(R.id.title_right_tv);
		prevButton = (ImageButton) centerLayout
				.findViewById(R.id.title_left_iv_3);
		prevButton.setOnClickListener(this);
		nextButton = (ImageButton) centerLayout
				.findViewById(R.id.title_right_iv_2);
		nextButton.setOnClickListener(this);
		((BaseActivity) getActivity()).setCenterCustomView(centerLayout);
		((BaseActivity) getActivity()).clearRightBtn();
		((BaseActivity) getActivity()).clearLeftBtn();

		calendar = (KCalendar) mainContentView
				.findViewById(R.id.calendentimepicker);
		// The calendar is made square and as wide as the screen: on a 1080-pixel-wide display it
		// becomes 1080 × 1080 pixels.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				calendar.getLayoutParams());
		params.width = dm.widthPixels;
		params.height = dm.widthPixels;
		calendar.setLayoutParams(params);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January (0) is shown as 1月.
		dateText.setText(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1)
				+ "月");
		// 监听所选中的日期
		calendar.setOnDateClickListener(new FragmentDateSelectListener(this));
		// 监听当前月份
		calendar.setOnMonthChangeListener(new FragmentMonthChangeListener(this));
		return rootView;
	}

	@Override
	public void onResume() {
		// Counts are refreshed first; the marks below are then rebuilt from scratch for the same
		// user.
		refreshCounts();
		calendar.clearMarks();
		List<Date> dates = new ArrayList<Date>();
		// Marks only look forward: today's midnight is the lower bound for every source.
		Date now = new Date();
		now.setHours(0);
		now.setMinutes(0);
		now.setSeconds(0);
		MediReminderDao dao = daoSession.getMediReminderDao();
		UserSession session = new UserSession(getActivity());
		String pasId = session.getUserId();
		// Medication dates come from ReminderAlarmScheduler for this user from today on; a null or
		// empty result adds nothing.
		List<Date> reminders = ReminderAlarmScheduler.getReminderDates(dao, now, pasId);
		if (reminders != null && reminders.size() > 0) {
			dates.addAll(reminders);
		}

		QueryBuilder<CureSchedule> cbuilder = daoSession.getCureScheduleDao()
				.queryBuilder();
		// gt excludes an exam set exactly at today's midnight, while any later time today is
		// marked.
		cbuilder.where(cbuilder.and(Properties.ExamDate.gt(now), Properties.UserId.eq(pasId)));
		List<CureSchedule> cures = cbuilder.list();
		if (cures != null) {
			for (CureSchedule schedule : cures) {
				dates.add(schedule.getExamDate());
			}
		}

		QueryBuilder<MoreThings> builder = daoSession.getMoreThingsDao()
				.queryBuilder();
		builder.where(MoreThingsDao.Properties.NotifyTime
				.gt(now));
		// Memos are limited to this user and to a NotifyTime after today's midnight.
		builder.where(builder.and(MoreThingsDao.Properties.NotifyTime
				.gt(now), MoreThingsDao.Properties.UserId.eq(pasId)));
		List<MoreThings> things = builder.list();
		
		if(things != null) {
			for (MoreThings thing : things) {
				dates.add(thing.getNotifyTime());
			}
		}

		// Each collected date is marked with the same drawable, whatever its source.
		for (Date date : dates) {
			calendar.markDate(date, R.drawable.circle_blue, 10, 11);
		}
		super.onResume();
	}

	static class FragmentDateSelectListener implements KCalendar.OnDateClickListener {
		private final ReminderFragment fragment;

		FragmentDateSelectListener(ReminderFragment fragment) {
			this.fragment = fragment;
		}

		public void onDateClick(int row, int col, String date) {
			try {
				// The new selection is stored before refreshCounts, which reads it; a text that
				// fails to parse returns early and leaves the selection, counts and highlight
				// unchanged.
				fragment.selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			} catch (ParseException e) {
				return;
			}
			fragment.refreshCounts();
			fragment.calendar.setSelectedDate(fragment.selectedDate);
		}
	}

	static class FragmentMonthChangeListener implements KCalendar.OnMonthChangeListener {
		private final ReminderFragment fragment;

		FragmentMonthChangeListener(ReminderFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Updates only the title label; the selection and counts stay on the chosen day even while
		 * another month is shown.
		 */
		public void onMonthChange(int year, int month) {
			fragment.dateText.setText(year + "年" + month + "月");
		}
	}
}

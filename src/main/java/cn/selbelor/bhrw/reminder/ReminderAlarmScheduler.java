package cn.selbelor.bhrw.reminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.selbelor.bhrw.dao.NamedEntity;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.MediReminderDao;
import cn.selbelor.bhrw.dao.greendao.MoreThings;

/**
 * Sets and cancels the AlarmManager alarms of the reminders: a follow-up visit (type 2) at its
 * exam date, a memo (type 3) at its notify time, a medication reminder (type 4) at its next dose.
 * The alarm reaches ReminderReceiver with the reminder's id and type.
 */
public class ReminderAlarmScheduler {
	public static final String ACTION_ALARM = "cn.selbelor.bhrw.reminder.ACTION_ALARM";
	private static final long DAY = 24L * 3600 * 1000;
	private static final int MARK_DAYS = 62;

	/** Sets the reminder's alarm; nothing when it is disabled or its time has passed. */
	public static void setAlarm(Context context, NamedEntity entity) {
		long time = -1;
		if (entity instanceof CureSchedule && entity.getExamDate() != null
				&& !Boolean.FALSE.equals(((CureSchedule) entity).getEnable())) {
			time = entity.getExamDate().getTime();
		} else if (entity instanceof MoreThings && ((MoreThings) entity).getNotifyTime() != null
				&& !Boolean.FALSE.equals(((MoreThings) entity).getEnable())) {
			time = ((MoreThings) entity).getNotifyTime().getTime();
		} else if (entity instanceof MediReminder
				&& !Boolean.FALSE.equals(((MediReminder) entity).getEnable())) {
			time = getReminderTime((MediReminder) entity);
		}
		if (time > System.currentTimeMillis()) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context, entity));
		}
	}

	public static void cancelAlarm(Context context, NamedEntity entity) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context, entity));
	}

	/** The next dose after now, or -1 when none is left. */
	public static long getReminderTime(MediReminder reminder) {
		return getReminderTime(reminder, System.currentTimeMillis());
	}

	/**
	 * The first dose after the given time: doses fall on the start day and every intervalDays
	 * days after it, up to the end day, at each of the remind times ("HH:mm,HH:mm").
	 */
	static long getReminderTime(MediReminder reminder, long after) {
		if (reminder.getStartDate() == null || TextUtils.isEmpty(reminder.getRemindTimes()))
			return -1;
		int step = reminder.getIntervalDays() == null || reminder.getIntervalDays() < 1 ? 1
				: reminder.getIntervalDays();
		Calendar day = midnight(reminder.getStartDate());
		long end = Long.MAX_VALUE;
		if (reminder.getEndDate() != null) {
			Calendar last = midnight(reminder.getEndDate());
			last.add(Calendar.DATE, 1);
			end = last.getTimeInMillis();
		}
		Calendar next = (Calendar) day.clone();
		next.add(Calendar.DATE, 1);
		while (next.getTimeInMillis() <= after) {
			day.add(Calendar.DATE, step);
			next = (Calendar) day.clone();
			next.add(Calendar.DATE, 1);
		}
		for (int i = 0; i < 2; i++, day.add(Calendar.DATE, step)) {
			long best = -1;
			for (String time : reminder.getRemindTimes().split(",")) {
				String[] hm = time.trim().split(":");
				Calendar dose = (Calendar) day.clone();
				dose.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
				dose.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
				long t = dose.getTimeInMillis();
				if (t > after && t < end && (best < 0 || t < best))
					best = t;
			}
			if (best > 0)
				return best;
		}
		return -1;
	}

	/** The user's medication reminders with a dose on the day that dayStart falls on. */
	public static List<MediReminder> getMediRemindersOfDay(MediReminderDao dao, Date dayStart, String userId) {
		List<MediReminder> list = new ArrayList<MediReminder>();
		long from = midnight(dayStart).getTimeInMillis();
		for (MediReminder reminder : dao.queryBuilder().where(MediReminderDao.Properties.UserId.eq(userId)).list()) {
			long dose = getReminderTime(reminder, from - 1);
			if (dose >= 0 && dose < from + DAY)
				list.add(reminder);
		}
		return list;
	}

	/** The doses of the user's medication reminders from the given day on, for MARK_DAYS days. */
	public static List<Date> getReminderDates(MediReminderDao dao, Date from, String userId) {
		List<Date> dates = new ArrayList<Date>();
		long end = midnight(from).getTimeInMillis() + MARK_DAYS * DAY;
		for (MediReminder reminder : dao.queryBuilder().where(MediReminderDao.Properties.UserId.eq(userId)).list()) {
			long dose = getReminderTime(reminder, midnight(from).getTimeInMillis() - 1);
			while (dose >= 0 && dose < end) {
				dates.add(new Date(dose));
				Calendar next = midnight(new Date(dose));
				next.add(Calendar.DATE, 1);
				dose = getReminderTime(reminder, next.getTimeInMillis() - 1);
			}
		}
		return dates;
	}

	private static Calendar midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static PendingIntent alarmIntent(Context context, NamedEntity entity) {
		int type = entity instanceof CureSchedule ? 2 : entity instanceof MoreThings ? 3 : 4;
		Intent intent = new Intent(context, ReminderReceiver.class).setAction(ACTION_ALARM)
				.setData(Uri.parse("reminder://" + type + "/" + entity.getId()))
				.putExtra("key_reminder_id", entity.getId().longValue())
				.putExtra("key_reminder_type", type);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

/*
 * Handles a fired reminder broadcast by reading the record id and type code from the intent. When
 * the record still exists, it starts the looping sound in ReminderService and opens
 * ReminderNotifyActivity for that record. Broadcasts without an action, with negative extras, or
 * with a type other than 2, 3 or 4 do nothing.
 */
package cn.selbelor.bhrw.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.MediReminder;

public class ReminderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		long id = intent
				.getLongExtra("key_reminder_id", -1);
		int type = intent.getIntExtra("key_reminder_type",
				-1);
		if (id >= 0 && type >= 0) {
			MediReminder reminder = null;
			switch (type) {
			case 2:
			case 3:
				// A schedule or memo removed meanwhile (e.g. by the wipe at logout) neither rings nor
				// opens the alert.
				if ((type == 2 ? MyApplication.getDaoSession(context).getCureScheduleDao().load(id)
						: MyApplication.getDaoSession(context).getMoreThingsDao().load(id)) == null)
					break;
				Intent activityIntent = new Intent(context,
						ReminderNotifyActivity.class);
				activityIntent.putExtra("key_reminder_id", id);
				activityIntent.putExtra("key_reminder_type",
						type);
				// NEW_TASK is required because a receiver's context is not an activity.
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);
				context.startService(new Intent("cn.selbelor.bhrw.reminder.ACTION_RING").setClass(context, ReminderService.class));
				break;
			case 4:
				reminder = MyApplication.getDaoSession(context)
						.getMediReminderDao().load(id);
				if (reminder == null) {
					Log.w("ReminderReceiver","Invalid reminder");
					break;
				}
				// Only medication reminders are passed back to ReminderAlarmScheduler.setAlarm on
				// each firing, before the sound and the alert start.
				ReminderAlarmScheduler.setAlarm(context, reminder);
				context.startService(new Intent("cn.selbelor.bhrw.reminder.ACTION_RING").setClass(context, ReminderService.class));
				activityIntent = new Intent(context,
						ReminderNotifyActivity.class);
				activityIntent.putExtra("key_reminder_id", id);
				activityIntent.putExtra("key_reminder_type", type);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);
				break;
			}
		}
	}
}

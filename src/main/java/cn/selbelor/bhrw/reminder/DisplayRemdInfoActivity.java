package cn.selbelor.bhrw.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.dao.NamedEntity;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.MoreThings;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import de.greenrobot.dao.AbstractDao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One reminder's details ("key_id", of the kind "key_type": 4 medication, 2 follow-up visit,
 * 3 memo). The right button opens its editor, the delete button removes it with its alarm.
 */
public class DisplayRemdInfoActivity extends BaseActivity {

	long id;
	int type;
	AbstractDao<? extends NamedEntity, Long> dao = null;
	NamedEntity item = null;

	static String formatNum(Float value) {
		return value == null ? "" : (value == value.intValue() ? "" + value.intValue() : "" + value);
	}

	/** The time a row shows: the visit's or the memo's date and time, the medicine's times of day. */
	static String timeOf(NamedEntity item) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		if (item instanceof MediReminder)
			return ((MediReminder) item).getRemindTimes();
		if (item instanceof MoreThings)
			return format.format(((MoreThings) item).getNotifyTime());
		return format.format(item.getExamDate());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remdinfo);
		id = getIntent().getLongExtra("key_id", -1L);
		type = getIntent().getIntExtra("key_type", 4);

		DaoSession daoSession = MyApplication.getDaoSession(this);
		switch (type) {
			case 2:
				dao = daoSession.getCureScheduleDao();
				setCenterTitle(R.string.cure_schedule_modify);
				break;
			case 3:
				dao = daoSession.getMoreThingsDao();
				setCenterTitle(R.string.more_things_modify);
				break;
			default:
				dao = daoSession.getMediReminderDao();
				setCenterTitle(R.string.medication_reminder_title);
				break;
		}
		setLeftIcon(R.drawable.back_arrow_48);
		setLeftBtnClickedListener(new BackClickListener(this));
		setRightText(R.string.edit_title);
		setRightBtnClickedListener(new EditClickListener(this));
		findViewById(R.id.info_delete).setOnClickListener(new DeleteClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded each time, so an edit shows and an item deleted meanwhile closes the screen.
		item = dao.load(id);
		if (item == null) {
			finish();
			return;
		}
		String detail = "";
		String remark = null;
		if (item instanceof MediReminder) {
			MediReminder reminder = (MediReminder) item;
			detail = "服用 " + formatNum(reminder.getTakeNum()) + " " + reminder.getMediUnit();
			remark = reminder.getRemark();
		} else if (item instanceof CureSchedule) {
			detail = "医生：" + ((CureSchedule) item).getDoctor();
			remark = ((CureSchedule) item).getRemark();
		}
		((TextView) findViewById(R.id.info_name)).setText(item.getName());
		((TextView) findViewById(R.id.info_time)).setText(timeOf(item));
		((TextView) findViewById(R.id.info_detail)).setText(detail);
		((TextView) findViewById(R.id.info_remark)).setText(remark);
	}

	/** Cancels the alarm, tells the server and removes the row. */
	final void delete() {
		ReminderAlarmScheduler.cancelAlarm(this, item);
		DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("delete", dao.getTablename(), item));
		dao.deleteByKey(id);
		finish();
	}

	static class BackClickListener implements View.OnClickListener {
		private final DisplayRemdInfoActivity activity;

		BackClickListener(DisplayRemdInfoActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	static class EditClickListener implements View.OnClickListener {
		private final DisplayRemdInfoActivity activity;

		EditClickListener(DisplayRemdInfoActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			Class<?> editor = activity.type == 2 ? CureScheEditorActivity.class
					: activity.type == 3 ? CustomRemindEditorActivity.class : MediReminderEditorActivity.class;
			activity.startActivity(new Intent(activity, editor).putExtra("key_id", activity.id));
		}
	}

	static class DeleteClickListener implements View.OnClickListener {
		private final DisplayRemdInfoActivity activity;

		DeleteClickListener(DisplayRemdInfoActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.delete();
		}
	}
}

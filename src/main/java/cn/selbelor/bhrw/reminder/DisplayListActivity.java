/*
 * Lists the current user's reminders of one kind for a single day, and opens an editor or a detail
 * screen from that list. The "type" extra picks the kind and the "date" extra picks the day.
 * onCreate chooses a DAO and a title from the type, and onResume queries the records whose time
 * falls on that day and hands them to the adapter through the shared items field. Tapping a row
 * opens the detail screen with the row's key and the type. The title bar button and the add menu
 * item open the matching editor in add mode.
 */
package cn.selbelor.bhrw.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.NamedEntity;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.CureScheduleDao;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.MoreThings;
import cn.selbelor.bhrw.dao.greendao.MoreThingsDao;
import cn.selbelor.bhrw.right.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DisplayListActivity extends BaseActivity {

	private static final String TAG=DisplayListActivity.class.getSimpleName();
	/**
	 * Shared with ItemAdapter and ItemClickListener. It is null until the first onResume and
	 * whenever the type has no query; in that case the adapter reports zero rows.
	 */
	List<? extends NamedEntity> items=null;	
	private ListView listView;
	// 1: health records, 2: cure schedules, 3: more things, 4: medication reminders
	int type = 4;
	/**
	 * Only the day part counts for the list query. onCreate overwrites it from the "date" extra,
	 * defaulting to now.
	 */
	private Date date = new Date();
	
	private DaoSession daoSession = null;			
	AbstractDao<? extends NamedEntity, Long> dao=null;
	
	private static final int REQUEST_CODE = 1;	
	private ItemAdapter adapter=null;
	
	/**
	 * No "key_id" extra is added, so each editor starts with its default of -1 and opens in add
	 * mode. A type without a case here yields an intent with no target class.
	 */
	final Intent createEditorIntent() {
		Intent intentEdit = new Intent();
		
		switch (type) {			
			case 4:
				intentEdit.setClass(this, MediReminderEditorActivity.class);
				break;			
			case 2:
				intentEdit.setClass(this, CureScheEditorActivity.class);
				break;
			
			case 3:
				intentEdit.setClass(this,  CustomRemindEditorActivity.class);
				break;
		}
		
		return intentEdit;
	}
	
	/**
	 * Passes the record key as "key_id" and the list's type as "key_type" to the detail screen.
	 */
	static Intent createInfoIntent(DisplayListActivity activity, long id) {
		Intent intentInfo = new Intent();
		intentInfo.setClass(activity, DisplayRemdInfoActivity.class);
		intentInfo.putExtra("key_id", id);
		intentInfo.putExtra("key_type", activity.type);
		return intentInfo;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
		if (requestCode == REQUEST_CODE && data != null) {
			long datetime = data.getLongExtra("date", (new Date()).getTime());
			date.setTime(datetime);		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd: HH:mm", Locale.CHINA);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_displaylist);				
		Intent intent = getIntent();
		// If the extra is missing, the field's initial 4 is kept, so the list shows medication
		// reminders.
		type = intent.getIntExtra("type", type);
		long datetime = getIntent().getLongExtra("date", date.getTime());
		date.setTime(datetime);
		
		daoSession = MyApplication.getDaoSession(this);				
		
		switch (type) {			
			case 1:
				dao = daoSession.getHealthRecordDao();
				break;
			
			case 4:
				dao = daoSession.getMediReminderDao();
				break;
			
			case 2:
				dao = daoSession.getCureScheduleDao();
				break;
			
			case 3:
				dao = daoSession.getMoreThingsDao();
				break;
		}
				
		String title = null;
		
		
		// Any type other than 2, 3 or 4 gets the literal title "error" and a log entry.
		switch (type) {	
			case 4:
				title=getResources().getString(R.string.medication_reminder_title);
				break;		
			case 2:
				title=getResources().getString(R.string.cure_schedule_modify);
				break;			
			case 3:
				title=getResources().getString(R.string.more_things_modify);
				break;
			default:
				title="error";
				Log.e(TAG, "Invalid title , check the type");
				break;
		}
		setCenterTitle(title);		
		setLeftIcon(R.drawable.back_arrow_48);		
		setLeftBtnClickedListener(new BackClickListener2(this));
				
		setRightText(R.string.modify);	
		setRightBtnClickedListener(new AddClickListener(this));
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new ItemClickListener(this));
		adapter = new ItemAdapter(this);			
		listView.setAdapter(adapter);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add, menu);
		return true;
	}
	

	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}	

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		
			case R.id.menu_id_add:
				startActivity(createEditorIntent());
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onResume() {		
		super.onResume();		
		if (items != null)
			items.clear();
		
		String uid = new UserSession(this).getUserId();		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				
		// the selected day runs from date1 (midnight) to date2 (next midnight)
		Date date1 = new Date( this.date.getTime() );
		// Example: a stored date of 14:30 on some day gives date1 at 00:00:00 of that day, and
		// date2 exactly 24*3600*1000 = 86,400,000 ms later, at the next midnight.
		date1.setHours(0);
		date1.setMinutes(0);
		date1.setSeconds(0);		
		Date date2 = new Date( date1.getTime() +  24*3600*1000);
		
		List list = null;
				
		switch (type) {			
			case 4:
				// Medication reminders are collected by the scheduler helper for the day starting
				// at date1, rather than by a query here.
				list = ReminderAlarmScheduler.getMediRemindersOfDay(daoSession.getMediReminderDao(),date1, uid);
				break;						
						
			case 2:
				QueryBuilder<CureSchedule> cureBuilder = daoSession.getCureScheduleDao().queryBuilder();							
				// The range is half-open, ge(date1) and lt(date2), so a schedule exactly at the
				// next midnight belongs to the next day. UserId.eq(uid) keeps other users' records
				// out.
				cureBuilder.where(cureBuilder.and(CureScheduleDao.Properties.ExamDate.lt(date2), 
						                     CureScheduleDao.Properties.ExamDate.ge(date1),
						                     CureScheduleDao.Properties.UserId.eq(uid)));				
							
				list = cureBuilder.list();
				break;
			case 3:
					QueryBuilder<MoreThings> moreThingsBuilder = daoSession.getMoreThingsDao().queryBuilder();
					moreThingsBuilder.where(moreThingsBuilder.and(MoreThingsDao.Properties.NotifyTime.lt(date2),
							MoreThingsDao.Properties.NotifyTime.ge(date1),
							MoreThingsDao.Properties.UserId.eq(uid)));								
					list = moreThingsBuilder.list();
					break;
		}
		
		items = list;
		
		// The adapter reads items directly, so this notification is what makes the ListView redraw
		// with the new day's rows.
		adapter.notifyDataSetChanged();				
	}
	

	static class BackClickListener2 implements View.OnClickListener {
		private final DisplayListActivity activity;

		BackClickListener2(DisplayListActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	static class AddClickListener implements View.OnClickListener {
		private final DisplayListActivity activity;

		AddClickListener(DisplayListActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.startActivity(activity.createEditorIntent());
		}
	}

	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final DisplayListActivity activity;

		ItemClickListener(DisplayListActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's getItemId returns only the position, so the record key is taken from
			// the item itself instead of from the id argument.
			activity.startActivity(createInfoIntent(activity, activity.items.get(position).getId()));
		}
	}

	/** One row an item: its name and its time. */
	static class ItemAdapter extends BaseAdapter {
		private final DisplayListActivity activity;

		ItemAdapter(DisplayListActivity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return activity.items == null ? 0 : activity.items.size();
		}

		public Object getItem(int position) {
			return activity.items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new two-line view is inflated only when none is offered, then text1
		 * gets the name and text2 the formatted time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			NamedEntity item = activity.items.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(DisplayRemdInfoActivity.timeOf(item));
			return convertView;
		}
	}
}

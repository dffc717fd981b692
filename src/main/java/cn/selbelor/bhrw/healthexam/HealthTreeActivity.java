/*
 * Shows check reports grouped by exam day in an expandable list, in one of two modes chosen by the
 * key_filter extra. Mode 1 lists one dossier's reports, and mode 2 lists the user's reports of one
 * check type, with key_id naming the dossier or type. Each adapter's load() reads that id from
 * this activity, queries greenDAO newest exam date first and passes the rows to addByDay. The
 * right title button switches what is shown: in mode 1 it asks DossierManageActivity for another
 * dossier and rebuilds the adapter in onActivityResult, and in mode 2 it restarts this screen with
 * the chosen type. onResume then sets the title from the current id and expands every group.
 */
package cn.selbelor.bhrw.healthexam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.CheckInfoDao;
import cn.selbelor.bhrw.right.UserSession;

public class HealthTreeActivity extends BaseActivity {
	/**
	 * 1 shows one dossier, 2 one check type; set from key_filter in onCreate.
	 */
	int filter = 1; 
	/**
	 * Dossier id in mode 1, check type index in mode 2; -1 when no key_id extra came.
	 */
	Long id = null;
	
	private ExpandableListView listView = null;
	private HealthAdapterBase adapter = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the dossier chooser. A cancelled chooser can return no data, which
		// leaves the list as it is.
		if (requestCode == 1) {
			if (data != null) {
				// Falls back to the current id, so a result without key_id changes nothing, and
				// only a different id builds a new adapter. onResume runs after this and sets the
				// title and expands the groups.
				long newId = data.getLongExtra("key_id", id);
				if (newId != id) {
					id = newId;
					switch (filter) {
					case 1:
						adapter = new DossierTreeAdapter(this, this, getLayoutInflater());
						break;
					case 2:
						adapter = new CheckInfoTreeAdapter(this, this, getLayoutInflater());
						break;
					}
				}
				listView.setAdapter(adapter);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthtree);
		Intent intent = getIntent();
		filter = intent.getIntExtra("key_filter", 1);
		id = intent.getLongExtra("key_id", -1);
		switch (filter) {
		case 1:
			adapter = new DossierTreeAdapter(this, this, getLayoutInflater());
			break;
		case 2:
			adapter = new CheckInfoTreeAdapter(this, this, getLayoutInflater());
			break;
		}
		listView = (ExpandableListView)findViewById(R.id.healthtree_listview);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		for (int i = 0; i < adapter.getGroupCount(); ++i) {
			listView.expandGroup(i);
		}
		setLeftIcon(R.drawable.btn_back);
		setLeftBtnClickedListener(new HealthTreeBackClickListener(this));
		setRightIcon(R.drawable.tree_choose);
		setRightBtnClickedListener(new HealthTreeRightClickListener(this));
	}
	
	@Override
	public void onDestroy() {
		adapter = null;
		// The list drops its adapter before both references are cleared.
		listView.setAdapter(adapter);
		listView = null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		switch (filter) {
		case 1:
			// The dossier for id must exist: greenDAO's load returns null for an unknown key, such
			// as the default -1.
			setCenterTitle(MyApplication.getDaoSession(this).getDossierDao().load(id).getName());
			break;
		case 2:
			setCenterTitle(CheckTypeHelper.getCheckTypeName(this, id.intValue()));
			break;
		}
		// Notified on every resume so reports changed elsewhere show, then every group is expanded
		// again.
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); ++i) {
			listView.expandGroup(i);
		}
		super.onResume();
	}

	static class HealthTreeBackClickListener implements View.OnClickListener {
		private final HealthTreeActivity activity;

		HealthTreeBackClickListener(HealthTreeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Chooses another dossier (filter 1, for a result) or check type (filter 2) to show. */
	static class HealthTreeRightClickListener implements View.OnClickListener {
		private final HealthTreeActivity activity;

		HealthTreeRightClickListener(HealthTreeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.filter == 1) {
				// The chosen dossier comes back to onActivityResult under request code 1.
				activity.startActivityForResult(new Intent(activity, DossierManageActivity.class), 1);
				return;
			}
			new AlertDialog.Builder(activity).setItems(R.array.check_types, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(activity, HealthTreeActivity.class).putExtra("key_filter", 2)
							.putExtra("key_id", (long) which));
					activity.finish();
				}
			}).show();
		}
	}

	/** The check reports of the dossier activity.id, by exam day. */
	static class DossierTreeAdapter extends HealthAdapterBase {
		private final HealthTreeActivity activity;

		DossierTreeAdapter(HealthTreeActivity activity, Context context, LayoutInflater inflater) {
			super(context, inflater);
			this.activity = activity;
			// Runs once activity is assigned, since load reads activity.id through it.
			notifyDataSetChanged();
		}

		@Override
		void load() {
			// Rows are queried newest exam date first before addByDay groups them.
			addByDay(MyApplication.getDaoSession(context).getCheckInfoDao().queryBuilder()
					.where(CheckInfoDao.Properties.DossierId.eq(activity.id))
					.orderDesc(CheckInfoDao.Properties.ExamDate).list());
		}
	}

	/** The user's check reports of the check type activity.id, by exam day. */
	static class CheckInfoTreeAdapter extends HealthAdapterBase {
		private final HealthTreeActivity activity;

		CheckInfoTreeAdapter(HealthTreeActivity activity, Context context, LayoutInflater inflater) {
			super(context, inflater);
			this.activity = activity;
			// Runs once activity is assigned, since load reads activity.id through it.
			notifyDataSetChanged();
		}

		@Override
		void load() {
			// Filters on both the session's user id and the type, so other users' reports of the
			// same type are left out.
			addByDay(MyApplication.getDaoSession(context).getCheckInfoDao().queryBuilder()
					.where(CheckInfoDao.Properties.UserId.eq(new UserSession(context).getUserId()),
							CheckInfoDao.Properties.CheckType.eq(activity.id.intValue()))
					.orderDesc(CheckInfoDao.Properties.ExamDate).list());
		}
	}
}

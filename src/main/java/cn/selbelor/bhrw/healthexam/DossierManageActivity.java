/*
 * Lists the signed-in user's dossiers and lets them be added, renamed and deleted through small
 * dialogs. Each change is written through greenDAO first. It is then sent to DataSyncService as an
 * "add", "alter" or "delete" DOSSIER message, and ends with the dialog dismissed and loadDossiers
 * running the query again. The dossiers field is the state they share: DossierAdapter and the
 * click listeners read it through the activity, so replacing it and notifying the adapter
 * refreshes every row. A row tap either hands the dossier id back to a caller that started this
 * screen for a result, or opens HealthTreeActivity on that dossier.
 */
package cn.selbelor.bhrw.healthexam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.dao.greendao.CheckInfoDao;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.Dossier;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DossierManageActivity extends BaseActivity{
	private ListView listView = null;
	private DossierAdapter adapter = null;

	private TextView emptyView = null;
	
	/**
	 * Only loadDossiers assigns this, and it replaces the list rather than editing it. Row
	 * positions index straight into it, so it must match what the adapter last reported.
	 */
	List<Dossier> dossiers = new ArrayList<Dossier>();
	
	/**
	 * Queries the dossiers whose user id matches the session user and shows them, none included.
	 */
	final void loadDossiers() {
		// Needs adapter, which onCreate builds; onResume runs only after onCreate, so it is set by
		// then. When the query gives null, the previous list stays.
		UserSession session = new UserSession(this);
		String userId = session.getUserId();
		DaoSession daoSession = MyApplication.getDaoMaster(this).newSession();
		DossierDao dossierDao = daoSession.getDossierDao();
		QueryBuilder<Dossier> qb = dossierDao.queryBuilder();
		qb.where(DossierDao.Properties.UserId.eq(userId));
		List<Dossier> list = qb.list();
		if (list != null) {
			dossiers = qb.list();
		}
		// Rows read activity.dossiers on each getCount and getView call, so notifying is all it
		// takes to show the new list.
		adapter.notifyDataSetChanged();
	}
	
	// Dialog for changing the name of an existing dossier
	static void showRenameDialog(DossierManageActivity activity, DossierDao dossierDao, Dossier dossier) {
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_editdlg, null);
		Dialog dialog = new Dialog(activity, R.style.delete_dialog);
		dialog.setContentView(view);
		TextView textView = (TextView)view.findViewById(R.id.edit_dialog_title);
		textView.setText(R.string.dossier_rename_title);
		EditText editText = (EditText)view.findViewById(R.id.edit_dialog_input);
		// Prefilled with the current name, so confirming without edits writes the same name back
		// with a new update date.
		editText.setText(dossier.getName());
		Button ok = (Button)view.findViewById(R.id.confirm_deletebutton_id);
		ok.setOnClickListener(new DossierRenameConfirmListener(activity, editText, dossier, dossierDao, dialog));
		Button cancel = (Button)view.findViewById(R.id.cancel_deletebutton_id);
		cancel.setOnClickListener(new DossierRenameCancelListener(activity, dialog));
		dialog.show();
	}
	
	// Dialog for entering the name of a new dossier
	static void showAddDialog(DossierManageActivity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_editdlg, null);
		Dialog dialog = new Dialog(activity, R.style.delete_dialog);
		dialog.setContentView(view);
		TextView textView = (TextView)view.findViewById(R.id.edit_dialog_title);
		textView.setText(R.string.dossier_add_title);
		EditText editText = (EditText)view.findViewById(R.id.edit_dialog_input);
		// A hint rather than text, so the field starts empty; confirming it empty stores an empty
		// name.
		editText.setHint(R.string.dossier_name_hint);
		Button ok = (Button)view.findViewById(R.id.confirm_deletebutton_id);
		ok.setOnClickListener(new DossierAddConfirmListener(activity, editText, dialog));
		Button cancel = (Button)view.findViewById(R.id.cancel_deletebutton_id);
		cancel.setOnClickListener(new DossierRenameCancelListener(activity, dialog));
		dialog.show();
	}
	
	/**
	 * Removes all CHECK_INFO rows of the dossier with one raw SQL statement on the DAO's database.
	 * The id is concatenated as a number, so for id 42 the condition reads <dossier column>=42.
	 */
	protected final void deleteCheckInfos(Dossier dossier) {
		DaoSession daoSession = MyApplication.getDaoSession(this);
		CheckInfoDao checkInfoDao = daoSession.getCheckInfoDao();
		checkInfoDao.getDatabase().execSQL("delete from CHECK_INFO where " +
				CheckInfoDao.Properties.DossierId.columnName + "=" + dossier.getId());
	}
	
	/**
	 * Confirm removes the dossier's check reports and then the dossier; cancel only dismisses.
	 */
	protected final void showDeleteDialog(DossierDao dossierDao, Dossier dossier) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_deletedlg, null);
		Dialog dialog = new Dialog(this, R.style.delete_dialog);
		dialog.setContentView(view);
		TextView textView = (TextView)view.findViewById(R.id.deletetext_id);
		textView.setText(R.string.delete_dossier);
		Button ok = (Button)view.findViewById(R.id.confirm_deletebutton_id);
		ok.setOnClickListener(new DossierDeleteConfirmListener(this, dossierDao, dossier, dialog));
		Button cancel = (Button)view.findViewById(R.id.cancel_deletebutton_id);
		cancel.setOnClickListener(new DossierRenameCancelListener(this, dialog));
		dialog.show();
	}	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dossier);
		setCenterTitle(R.string.dossier_manage);
		setLeftIcon(R.drawable.btn_back);
		setLeftBtnClickedListener(new DossierBackClickListener(this));
		setRightText(R.string.add);
		setRightBtnClickedListener(new DossierAddClickListener(this));
		listView = (ListView)findViewById(R.id.dossierlistid);
		// Built here, before onResume calls loadDossiers, which notifies it.
		adapter = new DossierAdapter(this, LayoutInflater.from(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DossierItemClickListener(this));
		// Tapping the empty-state text opens the same add dialog as the title bar's right button.
		emptyView = (TextView)findViewById(R.id.dossierEmptyViewId);
		emptyView.setOnClickListener(new DossierAddClickListener(this));
	}
	
	@Override
	protected void onResume() {
		// Runs on each return to this screen, so report counts changed elsewhere show up.
		loadDossiers();
		super.onResume();
	}

	/** The dossier rows: name with its count of check reports, and rename and delete buttons. */
	static class DossierAdapter extends BaseAdapter {
		private final DossierManageActivity activity;
		private final LayoutInflater inflater;

		DossierAdapter(DossierManageActivity activity, LayoutInflater inflater) {
			this.activity = activity;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return activity.dossiers.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.dossiers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The dossier's primary key, which the add listener sets to the creation time in
			// milliseconds.
			return activity.dossiers.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. The text and both listeners are set again on
			// every bind, so a reused row acts on the dossier now at its position.
			View row = convertView != null ? convertView : inflater.inflate(R.layout.dossier_item, parent, false);
			final Dossier dossier = activity.dossiers.get(position);
			// The bracketed number is the size of the dossier's related check reports, e.g. a
			// dossier with three reports shows "name (3)".
			final DossierDao dossierDao = MyApplication.getDaoSession(activity).getDossierDao();
			((TextView) row.findViewById(R.id.dossier_name)).setText(dossier.getName() + " (" + dossier.getCheckInfos().size() + ")");
			row.findViewById(R.id.dossier_rename).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRenameDialog(activity, dossierDao, dossier);
				}
			});
			row.findViewById(R.id.dossier_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showDeleteDialog(dossierDao, dossier);
				}
			});
			return row;
		}
	}

	static class DossierBackClickListener implements View.OnClickListener {
		private final DossierManageActivity activity;

		DossierBackClickListener(DossierManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	static class DossierAddClickListener implements View.OnClickListener {
		private final DossierManageActivity activity;

		DossierAddClickListener(DossierManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			showAddDialog(activity);
		}
	}

	/** Started for a result, a tap chooses the dossier (key_id); otherwise it opens its check reports. */
	static class DossierItemClickListener implements AdapterView.OnItemClickListener {
		private final DossierManageActivity activity;

		DossierItemClickListener(DossierManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, HealthTreeActivity.class);
			intent.putExtra("key_filter", 1);
			intent.putExtra("key_id", activity.dossiers.get(position).getId());
			// getCallingActivity is non-null only when this screen was started for a result, as
			// HealthTreeRightClickListener does. The same intent then carries key_id back to its
			// onActivityResult.
			if (activity.getCallingActivity() != null) {
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			} else {
				activity.startActivity(intent);
			}
		}
	}

	static class DossierAddConfirmListener implements View.OnClickListener {
		private final DossierManageActivity activity;
		private final EditText editText;
		private final Dialog dialog;

		DossierAddConfirmListener(DossierManageActivity activity, EditText editText, Dialog dialog) {
			this.activity = activity;
			this.editText = editText;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String name = editText.getText().toString().trim();
			// The id is this moment in milliseconds, and both dates are the same moment. The
			// trimmed name is stored even when empty.
			Date now = new Date();
			Dossier dossier = new Dossier(now.getTime(), new UserSession(activity).getUserId(), name, now, now);
			MyApplication.getDaoSession(activity).getDossierDao().insert(dossier);
			// If insert throws, no sync message goes out and the dialog stays open.
			DataSyncService.uploadToService(activity, SyncMessageFactory.createMessage("add", "DOSSIER", dossier));
			dialog.dismiss();
			activity.loadDossiers();
		}
	}

	static class DossierRenameConfirmListener implements View.OnClickListener {
		private final DossierManageActivity activity;
		private final EditText editText;
		private final Dossier dossier;
		private final DossierDao dossierDao;
		private final Dialog dialog;

		DossierRenameConfirmListener(DossierManageActivity activity, EditText editText, Dossier dossier, DossierDao dossierDao,
				Dialog dialog) {
			this.activity = activity;
			this.editText = editText;
			this.dossier = dossier;
			this.dossierDao = dossierDao;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String name = editText.getText().toString().trim();
			dossier.setName(name);
			dossier.setUpdateDate(new Date());
			// insertOrReplace keeps the same primary key, so the existing row is overwritten
			// rather than a second one added.
			dossierDao.insertOrReplace(dossier);
			DataSyncService.uploadToService(activity, SyncMessageFactory.createMessage("alter", "DOSSIER", dossier));
			dialog.dismiss();
			activity.loadDossiers();
		}
	}

	static class DossierDeleteConfirmListener implements View.OnClickListener {
		private final DossierManageActivity activity;
		private final DossierDao dossierDao;
		private final Dossier dossier;
		private final Dialog dialog;

		DossierDeleteConfirmListener(DossierManageActivity activity, DossierDao dossierDao, Dossier dossier, Dialog dialog) {
			this.activity = activity;
			this.dossierDao = dossierDao;
			this.dossier = dossier;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The reports go first, while the dossier row still exists. The sync message is built
			// from the entity after its row is gone.
			activity.deleteCheckInfos(dossier);
			dossierDao.deleteByKey(dossier.getId());
			DataSyncService.uploadToService(activity, SyncMessageFactory.createMessage("delete", "DOSSIER", dossier));
			dialog.dismiss();
			activity.loadDossiers();
		}
	}

	static class DossierRenameCancelListener implements View.OnClickListener {
		private final Dialog dialog;

		/**
		 * Dismisses only. It serves as cancel for the add, rename and delete dialogs alike, and it
		 * does not store the activity argument.
		 */
		DossierRenameCancelListener(DossierManageActivity activity, Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
}

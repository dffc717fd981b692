package cn.selbelor.bhrw.healthexam;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.CheckInfoDao;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.Dossier;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.right.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logged-in user's dossiers. Also opens the dialogs to add, rename and delete a dossier.
 */
public class DossierManageActivity extends BaseActivity{
	private ListView listView = null;
	private DossierAdapter adapter = null;

	private TextView emptyView = null;
	
	List<Dossier> dossiers = new ArrayList<Dossier>();
	
	/**
	 * Queries the dossiers whose user id matches the session user. The list is replaced only when
	 * the query returns at least one row; an empty result keeps the previous contents.
	 */
	final void loadDossiers() {
		UserSession session = new UserSession(this);
		String userId = session.getUserId();
		DaoSession daoSession = MyApplication.getDaoMaster(this).newSession();
		DossierDao dossierDao = daoSession.getDossierDao();
		a.a.a.p<Dossier> qb = dossierDao.queryBuilder();
		qb.a(CheckInfoDao.Properties.UserId.a(userId));
		List<Dossier> list = qb.b();
		if (list != null && list.size() > 0) {
			dossiers = qb.b();
		}
		// The adapter is created in onCreate, which runs before onResume calls this method.
		adapter.notifyDataSetChanged();
	}
	
	// Dialog for changing the name of an existing dossier
	static void showRenameDialog(DossierManageActivity activity, DossierDao dossierDao, Dossier dossier) {
		// Uses the same layout as the add dialog. Only the title text and the prefilled current
		// name differ.
		View view = LayoutInflater.from(activity).inflate(2130903189, null);
		Dialog dialog = new Dialog(activity, R.style.delete_dialog);
		dialog.setContentView(view);
		TextView textView = (TextView)view.findViewById(2131100226);
		textView.setText(2131427610);
		EditText editText = (EditText)view.findViewById(2131100227);
		editText.setText(dossier.getName());
		Button ok = (Button)view.findViewById(R.id.confirm_deletebutton_id);
		ok.setOnClickListener(new DossierRenameConfirmListener(activity, editText, dossier, dossierDao, dialog));
		Button cancel = (Button)view.findViewById(R.id.cancel_deletebutton_id);
		cancel.setOnClickListener(new DossierRenameCancelListener(activity, dialog));
		dialog.show();
	}
	
	// Dialog for entering the name of a new dossier
	static void showAddDialog(DossierManageActivity activity) {
		View view = LayoutInflater.from(activity).inflate(2130903189, null);
		Dialog dialog = new Dialog(activity, R.style.delete_dialog);
		dialog.setContentView(view);
		TextView textView = (TextView)view.findViewById(2131100226);
		textView.setText(2131427604);
		EditText editText = (EditText)view.findViewById(2131100227);
		editText.setHint(2131427605);
		Button ok = (Button)view.findViewById(R.id.confirm_deletebutton_id);
		ok.setOnClickListener(new DossierAddConfirmListener(activity, editText, dialog));
		Button cancel = (Button)view.findViewById(R.id.cancel_deletebutton_id);
		cancel.setOnClickListener(new DossierAddCancelListener(activity, dialog));
		dialog.show();
	}
	
	/**
	 * Removes, in one SQL statement, every CHECK_INFO row whose dossier column equals this
	 * dossier's id. The id is written directly into the statement text.
	 */
	protected final void deleteCheckInfos(Dossier dossier) {
		DaoSession daoSession = MyApplication.getDaoSession(this);
		CheckInfoDao checkInfoDao = daoSession.getCheckInfoDao();
		checkInfoDao.getDatabase().execSQL("delete from CHECK_INFO where " +
				CheckInfoDao.Properties.DossierId.e + "=" + dossier.getId());
	}
	
	/**
	 * Only asks for confirmation. The deletion runs in the confirm listener, which gets the DAO
	 * and the dossier.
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
		cancel.setOnClickListener(new DossierDeleteCancelListener(this, dialog));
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
		adapter = new DossierAdapter(this, LayoutInflater.from(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DossierItemClickListener(this));
		emptyView = (TextView)findViewById(R.id.dossierEmptyViewId);
		emptyView.setOnClickListener(new DossierEmptyViewClickListener(this));
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so dossiers changed in other screens show up when returning here.
		loadDossiers();
		super.onResume();
	}
}

package cn.selbelor.bhrw.healthexam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.Dossier;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.right.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The dossier page: the user's dossiers with their count of check reports, then the check types;
 * each opens its check reports. A button opens the dossier management.
 */
public class DossierFragment extends Fragment {
	private ArrayAdapter<String> adapter;
	final List<Dossier> dossiers = new ArrayList<Dossier>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dossier, container, false);
		view.findViewById(R.id.dossier_manage_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DossierManageActivity.class));
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.dossier_fragment_list);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), HealthTreeActivity.class);
				boolean isDossier = position < dossiers.size();
				intent.putExtra("key_filter", isDossier ? 1 : 2);
				intent.putExtra("key_id", isDossier ? dossiers.get(position).getId() : (long) (position - dossiers.size()));
				startActivity(intent);
			}
		});
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Reads the dossiers again. */
	public void refresh() {
		if (adapter == null)
			return;
		dossiers.clear();
		dossiers.addAll(MyApplication.getDaoSession(getActivity()).getDossierDao().queryBuilder()
				.where(DossierDao.Properties.UserId.eq(new UserSession(getActivity()).getUserId())).list());
		adapter.clear();
		for (Dossier dossier : dossiers) {
			dossier.resetCheckInfos();
			adapter.add(dossier.getName() + " (" + dossier.getCheckInfos().size() + ")");
		}
		for (String type : getResources().getStringArray(R.array.check_types))
			adapter.add(getString(R.string.check_type_prefix) + type);
	}
}

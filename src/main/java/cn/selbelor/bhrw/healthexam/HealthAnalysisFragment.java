package cn.selbelor.bhrw.healthexam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.selbelor.bhrw.R;

/**
 * Tab page that lists the analysis entries.
 */
public class HealthAnalysisFragment extends Fragment {

	private ListView listView = null;
	
	String[] items = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_analysis, container, false);
		listView = (ListView)view.findViewById(R.id.healthAnalysisLv);
		HealthAnalysisAdapter adapter = new HealthAnalysisAdapter(this, getActivity());
		listView.setAdapter(adapter);
		// Filled before onCreateView returns, so the array is available once the list is shown.
		items = getResources().getStringArray(R.array.intervene);
		listView.setOnItemClickListener(new HealthAnalysisItemClickListener(this));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

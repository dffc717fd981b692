package cn.selbelor.bhrw.HomeTab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.selbelor.bhrw.DoctorPlate.DoctorAskActivity;
import cn.selbelor.bhrw.DoctorPlate.DoctorVersionActivity;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dailyhealth.DailyHealthActivity;
import cn.selbelor.bhrw.diary.DiaryActivity;
import cn.selbelor.bhrw.diseasepedia.DiseasePediaActivity;
import cn.selbelor.bhrw.healthcoin.HealthCoinActivity;
import cn.selbelor.bhrw.interest.InterestListActivity;
import cn.selbelor.bhrw.medicalres.MedicalResourceActivity;
import cn.selbelor.bhrw.medicalres.MedicalResourcesActivity;
import cn.selbelor.bhrw.reminder.ReminderActivity;
import cn.selbelor.bhrw.right.UserSession;

/**
 * The "found" tab: one entry a feature screen that nothing else in the program starts. The
 * entries' titles are R.array.found_entries, in the order of SCREENS.
 */
public class FoundFragment extends Fragment implements AdapterView.OnItemClickListener {
	static final Class<?>[] SCREENS = { ReminderActivity.class, MedicalResourceActivity.class,
			MedicalResourcesActivity.class, DoctorAskActivity.class, DoctorVersionActivity.class,
			DiaryActivity.class, DiseasePediaActivity.class, HealthCoinActivity.class,
			InterestListActivity.class, DailyHealthActivity.class };
	private BaseActivity activity;

	public static FoundFragment newInstance(String param) {
		FoundFragment fragment = new FoundFragment();
		Bundle args = new Bundle();
		args.putString("param1", param);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.frag_found, container, false);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.found_entries)));
		list.setOnItemClickListener(this);
		activity = (BaseActivity) getActivity();
		showTitle();
		return list;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The title bar is shared with the other tabs.
		if (!hidden) {
			showTitle();
		}
	}

	private void showTitle() {
		activity.clearRightBtn();
		activity.setCenterTitle(R.string.found_title);
	}

	/** The doctors' questions are those of the user's board. */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(getActivity(), SCREENS[position])
				.putExtra("weiba_id", new UserSession(getActivity()).getWeibaId()));
	}
}

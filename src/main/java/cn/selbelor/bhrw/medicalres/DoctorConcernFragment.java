/*
 * Shows a paged, pull-to-refresh list of doctors filtered by the values picked in the disease and
 * area choosers. Every load goes through loadPage. Its callback hands the response and the shared
 * doctorList to ProviderListAdapter.addPage and then messages the handler, which refreshes the
 * adapter, toggles load-more and stops the list's spinners. pageIndex names the next page to ask
 * for: each caller resets or keeps it and then calls loadPage(pageIndex++). The disease picker
 * answers through onActivityResult and the area picker through a broadcast; both restart at page
 * 1, and tapping an item opens that doctor's detail screen.
 */
package cn.selbelor.bhrw.medicalres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.http.cookie.Cookie;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ChooseproviActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

/**
 * 医生关注fragment
 */
public class DoctorConcernFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListViewListener {

	private View rootView;
	XListView listView;
	ProviderListAdapter doctorAdapter;
	com.alibaba.fastjson.JSONArray doctorList;

	private LinearLayout diseaseLayout;
	private LinearLayout providerLayout;
	private TextView diseaseNameText;

	/**
	 * Next page to request; starts at 1 and is advanced by the post-increment in each loadPage
	 * call.
	 */
	int pageIndex = 1;
	int pageCount;
	private CityChangeReceiver2 cityChangeReceiver;
	private UserSession cityInfo;
	private String areaId;
	TextView headerTextRight;
	String pendingTitle;
	TextView sortText;
	String diseaseId;
	MyProgressDialog progressDialog = null;
	com.alibaba.fastjson.JSONArray unusedList;
	Handler handler = new DoctorConcernHandler(this);

	public static DoctorConcernFragment newInstance(String param1) {
		DoctorConcernFragment fragment = new DoctorConcernFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	public DoctorConcernFragment() {
	}

	/**
	 * Sends areaId as the fourth argument and diseaseId as the fifth, the reverse of
	 * HospitalConcernFragment; the page number is kept in the callback.
	 */
	private void loadPage(int index) {
		ApiClient.getInstance().requestList("doctor", "getlist", areaId, diseaseId, "", index,
				new DoctorListCallback(this, index));
	}

	/**
	 * Dismisses at most once: the field is nulled, so later calls do nothing.
	 */
	static void dismissProgressDialog(DoctorConcernFragment fragment) {
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, not request code 13. The picked weiba_id goes into
		// areaId, which loadPage sends as the fourth argument of the list request.
		if (resultCode == 1086) {
			areaId = data.getStringExtra("weiba_id");
			String weiBaName = data.getStringExtra("weiba_name");

			diseaseNameText.setText(weiBaName);

			pageIndex = 1;

			if (doctorList != null) {
				doctorList.clear();
			}

			// Example: pageIndex was reset to 1, so page 1 is requested and pageIndex becomes 2
			// for the next load-more.
			loadPage(pageIndex++);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.disease_layout:
			intent.setClass(getActivity(), ChooseDisActivity.class);
			this.startActivityForResult(intent, 13);
			break;
		case R.id.area_query_layout:
			intent.setClass(getActivity(), ChooseproviActivity.class);
			intent.putExtra("fuid", "city");
			// Started without a result; a new area reaches this fragment only through the
			// CITY_CHANGE_ACTION broadcast.
			this.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_posted_bar_layout, container,
				false);

		// Stays on screen until the first list response, whose handler message dismisses it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(getActivity());
		}
		progressDialog.show();

		diseaseNameText = (TextView) rootView
				.findViewById(R.id.disease_name_text);
		headerTextRight = (TextView) rootView
				.findViewById(R.id.header_text_right);
		sortText = (TextView) rootView.findViewById(R.id.sort_text);
		diseaseLayout = (LinearLayout) rootView
				.findViewById(R.id.disease_layout);
		providerLayout = (LinearLayout) rootView
				.findViewById(R.id.area_query_layout);

		listView = (XListView) rootView.findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports further pages.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(this);

		providerLayout.setOnClickListener(this);
		diseaseLayout.setOnClickListener(this);

		// On first creation doctorList is still null here; the handler hands the current array to
		// the adapter through refresh on every response.
		doctorAdapter = new ProviderListAdapter(getActivity(), doctorList);

		// The header row is added before setAdapter and is not selectable.
		listView.addHeaderView(
				LayoutInflater.from(getActivity()).inflate(
						R.layout.doctor_list_item_header, null),
				null, false);

		listView.setAdapter(doctorAdapter);

		cityInfo = new UserSession(getActivity());

		areaId = cityInfo.getDiseaseId();
		diseaseNameText.setText(cityInfo.getDiseaseName());

		// Created before the first request so its callback has a list to fill.
		doctorList = new com.alibaba.fastjson.JSONArray();

		loadPage(pageIndex++);

		// 关注fragment 的城市改变广播
		cityChangeReceiver = new CityChangeReceiver2(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
		// Registered on the host activity and removed in onDestroy; until then each city change
		// clears the list and reloads.
		getActivity().registerReceiver(cityChangeReceiver, intentFilter);

		((BaseActivity) getActivity())
				.setRightBtnClickedListener(new DoctorConcernRightBtnListener(this));

		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(cityChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(getActivity(), DoctorInfoActivity.class);
		// arg2 counts the list's leading rows as well, so arg2 - 2 is the doctorList index;
		// positions 0 and 1 are not doctors.
		intent.putExtra("key_id", doctorList.getJSONObject(arg2 - 2).getString("keyid"));
		startActivity(intent);
	}

	/**
	 * 上拉
	 */
	@Override
	public void onLoadMore() {
		loadPage(pageIndex++);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts paging: page 1 is requested and pageIndex becomes 2.
		pageIndex = 1;
		loadPage(pageIndex++);
	}


	/** Shows the loaded rows; msg.what is 1 while more pages remain. */
	static class DoctorConcernHandler extends Handler {
		private final DoctorConcernFragment fragment;

		DoctorConcernHandler(DoctorConcernFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.doctorAdapter.refresh(fragment.doctorList);
			// Load-more is enabled only when msg.what is 1, so the last page switches it off.
			fragment.listView.setPullLoadEnable(msg.what == 1);
			// Both spinners are stopped, whichever gesture started the load.
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
			dismissProgressDialog(fragment);
		}
	}

	static class DoctorListCallback implements ResponseCallback {
		private final DoctorConcernFragment fragment;
		private final int page;

		DoctorListCallback(DoctorConcernFragment fragment, int page) {
			this.fragment = fragment;
			this.page = page;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Passes the page captured when the request was made, not the current pageIndex, which
			// may have moved on by the time the response arrives.
			boolean more = ProviderListAdapter.addPage(status, body, fragment.doctorList, page);
			fragment.handler.sendEmptyMessage(more ? 1 : 0);
		}
	}

	/**
	 * The area picked in the city picker filters the list from page 1. In this class diseaseId
	 * holds the area, the fourth argument of the list request.
	 */
	static class CityChangeReceiver2 extends BroadcastReceiver {
		private final DoctorConcernFragment fragment;

		CityChangeReceiver2(DoctorConcernFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			fragment.diseaseId = intent.getStringExtra("city_id");
			fragment.headerTextRight.setText(intent.getStringExtra("city_name"));
			fragment.pageIndex = 1;
			// Rows are cleared before the reload so page 1 starts from an empty list.
			fragment.doctorList.clear();
			fragment.loadPage(fragment.pageIndex++);
		}
	}

	static class DoctorConcernRightBtnListener implements View.OnClickListener {
		private final DoctorConcernFragment fragment;

		DoctorConcernRightBtnListener(DoctorConcernFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(), MedicalSearchActivity.class)
					.putExtra("activity", DoctorConcernFragment.class.getSimpleName()));
		}
	}
}

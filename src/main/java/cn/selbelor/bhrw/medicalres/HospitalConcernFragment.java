/*
 * Shows a paged, pull-to-refresh list of hospitals filtered by a disease and an area. Each load
 * goes through loadPage. Its callback hands the response and hospitalList to
 * ProviderListAdapter.addPage and messages the handler, which refreshes the adapter, sets
 * load-more and stops the spinners. pageIndex names the next page to request. The disease picker
 * answers through onActivityResult with result 1086 and the area picker through a broadcast, and
 * each restarts from page 1. Load-more requests pass through the handler after a short delay.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.http.cookie.Cookie;

import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ChooseproviActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

/**
 * 医院关注fragment
 */
public class HospitalConcernFragment extends Fragment implements
		View.OnClickListener, XListViewListener {
	private View rootView;
	private LinearLayout diseaseLayout;
	private LinearLayout providerLayout;
	private TextView diseaseNameText;
	/**
	 * Next page to request; loadPage(pageIndex++) uses it and leaves it one higher, so after a
	 * reset page 1 is requested and it becomes 2.
	 */
	int pageIndex = 1;
	int loadCount;
	private CityChangeReceiver cityChangeReceiver;
	private UserSession cityInfo;
	String areaId;
	private String diseaseId;
	ProviderListAdapter hospitalAdapter;
	XListView listView;
	com.alibaba.fastjson.JSONArray hospitalList;
	TextView headerTextRight;
	String unusedText;
	MyProgressDialog progressDialog = null;
	com.alibaba.fastjson.JSONArray unusedList;
	Handler handler = new HospitalConcernHandler(this);

	public static HospitalConcernFragment newInstance(String param1) {
		HospitalConcernFragment fragment = new HospitalConcernFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	public HospitalConcernFragment() {
	}

	/**
	 * Passes diseaseId then areaId; the page number is kept in the callback so the response is
	 * paired with the page it asked for.
	 */
	private void loadPage(int index) {
		ApiClient.getInstance().requestList("hospital", "getlist", diseaseId, areaId,
				"", index, new HospitalListCallback(this, index));
	}

	/**
	 * Nulling the field makes later calls do nothing, so only the first response dismisses the
	 * dialog.
	 */
	static void dismissProgressDialog(HospitalConcernFragment fragment) {
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked; the picked weiba_id becomes diseaseId and the list
		// restarts at page 1.
		if (resultCode == 1086) {
			diseaseId = data.getStringExtra("weiba_id");
			String weiBaName = data.getStringExtra("weiba_name");

			diseaseNameText.setText(weiBaName);

			pageIndex = 1;

			if (hospitalList != null) {
				hospitalList.clear();
			}

			loadPage(pageIndex++);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.hospital_disease_layout:
			intent.setClass(getActivity(), ChooseDisActivity.class);
			this.startActivityForResult(intent, 13);
			break;
		case R.id.hospital_area_query_layout:
			intent.setClass(getActivity(), ChooseproviActivity.class);
			intent.putExtra("fuid", "city");
			// Started without a result; a new area arrives through the CITY_CHANGE_ACTION
			// broadcast handled by CityChangeReceiver.
			this.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_provider_layout, container,
				false);

		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(getActivity());
		}
		progressDialog.show();

		diseaseNameText = (TextView) rootView
				.findViewById(R.id.hospital_disease_name_text);
		headerTextRight = (TextView) rootView
				.findViewById(R.id.header_text_right);
		diseaseLayout = (LinearLayout) rootView
				.findViewById(R.id.hospital_disease_layout);
		providerLayout = (LinearLayout) rootView
				.findViewById(R.id.hospital_area_query_layout);

		listView = (XListView) rootView.findViewById(R.id.hospital_listView);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports more pages.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		diseaseLayout.setOnClickListener(this);
		providerLayout.setOnClickListener(this);

		// hospitalList is still null here on first creation; the handler hands the current array
		// to the adapter through refresh on every response.
		hospitalAdapter = new ProviderListAdapter(getActivity(), hospitalList);

		// A non-selectable header is added before setAdapter; this fragment handles no item
		// clicks.
		listView.addHeaderView(
				LayoutInflater.from(getActivity()).inflate(
						R.layout.doctor_list_item_header, null),
				null, false);

		listView.setAdapter(hospitalAdapter);

		cityInfo = new UserSession(getActivity());

		// The starting disease filter and its label come from the saved session.
		diseaseId = cityInfo.getDiseaseId();
		diseaseNameText.setText(cityInfo.getDiseaseName());

		// Created before the first request so its callback has a list to fill.
		hospitalList = new com.alibaba.fastjson.JSONArray();

		loadPage(pageIndex++);

		// 关注fragment 的城市改变广播
		cityChangeReceiver = new CityChangeReceiver(this);
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
		// Registered on the host activity and removed in onDestroy through the same activity.
		getActivity().registerReceiver(cityChangeReceiver, intentFilter);

		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(cityChangeReceiver);
		super.onDestroy();
	}

	/**
	 * 上拉
	 */
	@Override
	public void onLoadMore() {
		// The page request runs from the handler after 10 ms rather than inside the list's
		// listener call, and pageIndex is read when the runnable runs, not when the gesture
		// happens.
		handler.postDelayed(new LoadMoreRunnable(this), 10);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh requests page 1 and leaves pageIndex at 2.
		pageIndex = 1;
		loadPage(pageIndex++);
	}


	/** Shows the loaded rows; msg.what is 1 while more pages remain. */
	static class HospitalConcernHandler extends Handler {
		private final HospitalConcernFragment fragment;

		HospitalConcernHandler(HospitalConcernFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.hospitalAdapter.refresh(fragment.hospitalList);
			// Load-more is enabled only when msg.what is 1, so a last page switches it off.
			fragment.listView.setPullLoadEnable(msg.what == 1);
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
			dismissProgressDialog(fragment);
		}
	}

	static class HospitalListCallback implements ResponseCallback {
		private final HospitalConcernFragment fragment;
		private final int page;

		HospitalListCallback(HospitalConcernFragment fragment, int page) {
			this.fragment = fragment;
			this.page = page;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Passes the page captured at request time, since pageIndex may have moved on by the
			// time the response arrives.
			boolean more = ProviderListAdapter.addPage(status, body, fragment.hospitalList, page);
			fragment.handler.sendEmptyMessage(more ? 1 : 0);
		}
	}

	static class LoadMoreRunnable implements Runnable {
		private final HospitalConcernFragment fragment;

		LoadMoreRunnable(HospitalConcernFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Reads and advances pageIndex at run time: with pageIndex 3 it requests page 3 and
			// leaves 4.
			fragment.loadPage(fragment.pageIndex++);
		}
	}

	/** The area picked in the city picker filters the list from page 1. */
	static class CityChangeReceiver extends BroadcastReceiver {
		private final HospitalConcernFragment fragment;

		CityChangeReceiver(HospitalConcernFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			fragment.areaId = intent.getStringExtra("city_id");
			fragment.headerTextRight.setText(intent.getStringExtra("city_name"));
			fragment.pageIndex = 1;
			// Cleared before reloading so page 1 starts from an empty list.
			fragment.hospitalList.clear();
			fragment.loadPage(fragment.pageIndex++);
		}
	}
}

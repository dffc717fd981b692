/*
 * Lists one city's hospitals and narrows them by name as the user types, returning the tapped
 * hospital's id and name with result code 115. ApiClient fetches the list; HospitalListCallback
 * stores the whole array in the adapter's all and signals SearchHospitalHandler, whose filter call
 * rebuilds hospitalList, the rows the ListView shows and taps index. The keyword is shared by the
 * text watcher, the filter and the cancel button. A CITY_CHANGE_ACTION broadcast while the screen
 * is open retitles it and loads the new city's hospitals.
 */
package cn.selbelor.bhrw.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class SearchHospitalActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	Context context;
	private EditText searchEdit;
	/**
	 * Trimmed search text; the empty default matches every name, since every string contains "".
	 */
	String keyword = "";
	private ListView hospitalListView;
	/**
	 * Only the rows that match the keyword; adapter positions and tap positions both index it.
	 */
	JSONArray hospitalList = new JSONArray();
	ImageView clearButton;
	HospitalListAdapter listAdapter;
	/**
	 * Replies pass through here so the list and toasts are touched in handleMessage.
	 */
	Handler handler = new SearchHospitalHandler(this);

	String cityId;
	String cityName;
	private HospitalCityChangeReceiver cityChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_hospital);

		context = this;
		setLeftIcon(R.drawable.search_back_icon);
		setRightText(R.string.cancel);

		// 取得传递进来的参数
		Intent intent = getIntent();
		// The same keys RegisterCityChangeReceiver puts in the intent that starts this screen.
		cityId = intent.getStringExtra("city_id");
		cityName = intent.getStringExtra("city_name");
		// 设置城市名
		setCenterTitle(cityName);

		searchEdit = (EditText) findViewById(R.id.searchEditView);
		clearButton = (ImageView) findViewById(R.id.clearText);

		hospitalListView = (ListView) findViewById(R.id.hospital_list);
		listAdapter = new HospitalListAdapter(this, (byte) 0);
		hospitalListView.setAdapter(listAdapter);
		hospitalListView.setOnItemClickListener(this);

		// The list is empty until the reply arrives and the handler filters it.
		loadHospitals(cityId);

		clearButton.setOnClickListener(this);

		// 市区广播
		cityChangeReceiver = new HospitalCityChangeReceiver(this, (byte) 0);
		IntentFilter changeFilter0 = new IntentFilter();
		changeFilter0.addAction("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
		// Registered until onDestroy; on a new city the keyword stays, so the new list is filtered
		// by the old search.
		registerReceiver(cityChangeReceiver, changeFilter0);

		searchEdit.addTextChangedListener(new HospitalSearchWatcher(this));
		setRightBtnClickedListener(new SearchCancelListener(this));

		setLeftBtnClickedListener(new SearchBackListener(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.clearText:
			searchEdit.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * 根据城市编号加载医院
	 */
	public final void loadHospitals(String cityId) {
		ApiClient.getInstance().getHospitals(cityId,
				new HospitalListCallback(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cityChangeReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchHospitalActivity"); // 统计页面

		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchHospitalActivity");

		MobclickAgent.onResume(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		// position comes from the filtered hospitalList, not the adapter's all, so it picks the
		// row the user saw.
		String id = hospitalList.getJSONObject(position).getString("hospital_id");
		Intent intent = new Intent();
		intent.putExtra("hospital_id", id);
		intent.putExtra("hospital_name", hospitalList.getJSONObject(position)
				.getString("hospital_name"));
		// 115 is the result code RegisterInfoActivity.onActivityResult waits for.
		setResult(115, intent);
		finish();
	}

	/**
	 * Shows hospitalList, which holds the rows of all that match the keyword, in order, so a
	 * position indexes both.
	 */
	static class HospitalListAdapter extends BaseAdapter {
		final SearchHospitalActivity activity;
		JSONArray all = new JSONArray();

		HospitalListAdapter(SearchHospitalActivity activity, byte unused) {
			this.activity = activity;
		}

		/** Rebuilds hospitalList from all the city's hospitals whose name holds the keyword. */
		void filter() {
			// A case-sensitive substring test on hospital_name, kept in the server's order; e.g.
			// with keyword "Central", "North Central Hospital" is kept while "central clinic" is
			// dropped.
			activity.hospitalList.clear();
			for (int i = 0; i < all.size(); i++) {
				if (all.getJSONObject(i).getString("hospital_name").contains(activity.keyword))
					activity.hospitalList.add(all.getJSONObject(i));
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return activity.hospitalList.size();
		}

		public Object getItem(int position) {
			return activity.hospitalList.getJSONObject(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse a recycled view and only reset the name text.
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_city, null);
			((TextView) convertView.findViewById(R.id.textView)).setText(activity.hospitalList
					.getJSONObject(position).getString("hospital_name"));
			return convertView;
		}
	}

	static class HospitalListCallback implements ResponseCallback {
		final SearchHospitalActivity activity;

		HospitalListCallback(SearchHospitalActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A status other than ApiClient.STATUS_OK, a null parse or a code other than 1 all
			// become message 0.
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				activity.handler.sendEmptyMessage(0);
				return;
			}
			// The full list replaces all here, but hospitalList is rebuilt only when message 1
			// reaches the handler.
			activity.listAdapter.all = json.getJSONArray("data");
			activity.handler.sendEmptyMessage(1);
		}
	}

	/** 1: the list arrived; 0: it did not. */
	static class SearchHospitalHandler extends Handler {
		final SearchHospitalActivity activity;

		SearchHospitalHandler(SearchHospitalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 1 filters the fresh list by the current keyword; any other shows the network
			// failure toast.
			if (msg.what == 1)
				activity.listAdapter.filter();
			else
				Toast.makeText(activity.context, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
		}
	}

	static class HospitalSearchWatcher implements TextWatcher {
		final SearchHospitalActivity activity;

		HospitalSearchWatcher(SearchHospitalActivity activity) {
			this.activity = activity;
		}

		public void afterTextChanged(Editable s) {
			// Trimmed, so spaces alone act as no search and hide the clear button; every edit
			// refilters at once.
			activity.keyword = s.toString().trim();
			activity.clearButton.setVisibility(activity.keyword.length() > 0 ? View.VISIBLE : View.GONE);
			activity.listAdapter.filter();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	static class HospitalCityChangeReceiver extends BroadcastReceiver {
		final SearchHospitalActivity activity;

		HospitalCityChangeReceiver(SearchHospitalActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.cityId = intent.getStringExtra("city_id");
			activity.cityName = intent.getStringExtra("city_name");
			activity.setCenterTitle(activity.cityName);
			activity.loadHospitals(activity.cityId);
		}
	}

	/** "取消": clears the search, or leaves when there is none. */
	static class SearchCancelListener implements OnClickListener {
		final SearchHospitalActivity activity;

		SearchCancelListener(SearchHospitalActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Uses the trimmed keyword, so a field holding only spaces closes the screen instead
			// of being cleared.
			if (activity.keyword.length() > 0)
				activity.searchEdit.setText("");
			else
				activity.finish();
		}
	}

	static class SearchBackListener implements OnClickListener {
		final SearchHospitalActivity activity;

		SearchBackListener(SearchHospitalActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Leaves without setResult, so the caller gets no 115 and keeps its earlier hospital.
			activity.finish();
		}
	}
}

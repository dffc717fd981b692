package cn.selbelor.bhrw.register;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;

import com.umeng.analytics.MobclickAgent;

/**
 * Hospital picker for one city. Choosing a row returns hospital_id and hospital_name with result
 * code 115, so callers must match 115 rather than RESULT_OK.
 */
public class SearchHospitalActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	Context context;
	private EditText searchEdit;
	String keyword = "";
	private ListView hospitalListView;
	com.a.a.b_2 hospitalList;
	ImageView clearButton;
	HospitalListAdapter listAdapter;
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
		// Both extras are null if the caller omits them, and cityId is passed to loadHospitals as
		// is.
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

		loadHospitals(cityId);

		clearButton.setOnClickListener(this);

		// 市区广播
		cityChangeReceiver = new HospitalCityChangeReceiver(this, (byte) 0);
		IntentFilter changeFilter0 = new IntentFilter();
		changeFilter0.addAction("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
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
		// position indexes hospitalList, so the list must hold the same rows, in the same order,
		// as the adapter shows.
		String id = hospitalList.a(position).i("hospital_id");
		Intent intent = new Intent();
		intent.putExtra("hospital_id", id);
		intent.putExtra("hospital_name", hospitalList.a(position)
				.i("hospital_name"));
		setResult(115, intent);
		finish();
	}
}

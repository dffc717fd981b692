/*
 * Lets the user pick one disease and hands the choice back to the caller as an activity result.
 * onCreate binds an empty adapter and requests the disease list. The callback passes the data
 * array to the handler, which stores it in diseaseList and redraws the list. The adapter and
 * onItemClick both read diseaseList by position, so no row exists, and none can be clicked, before
 * that message arrives. A click returns the entry's weiba_id and weiba_name with result code 1086;
 * the header image closes the screen with no result set.
 */
package cn.selbelor.bhrw.medicalres;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

/**
 * 选择病患界面
 */
public class ChooseDisActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Public static value that onDestroy resets to null; nothing else in this class sets it.
	 */
	public static String sChosenDisease = null;
	private ListView listView;
	private ImageView headerImage;
	DiseaseListAdapter diseaseAdapter;
	com.alibaba.fastjson.JSONArray diseaseList = null;
	int pendingIndex;
	private String selectedDiseaseId;
	private String selectedDiseaseName;
	/**
	 * Created along with the activity, so its messages are handled on the thread that built the
	 * activity, where the list view may be updated.
	 */
	Handler handler = new ChooseDisHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_disease_list);

		listView = (ListView) findViewById(R.id.choosedis_listview);
		headerImage = (ImageView) findViewById(R.id.header_img);


		diseaseAdapter = new DiseaseListAdapter(this);
		listView.setAdapter(diseaseAdapter);
		listView.setOnItemClickListener(this);

		ApiClient.getInstance();
		ApiClient.getDiseaseList(new DiseaseListCallback(this));

		
		headerImage.setOnClickListener(new HeaderImageClickListener(this));
	}

	@Override
	protected void onDestroy() {
		sChosenDisease = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		
		// arg2 indexes diseaseList directly, since this list has no header rows.
		selectedDiseaseId=diseaseList.getJSONObject(arg2).getString("weiba_id");
		selectedDiseaseName=diseaseList.getJSONObject(arg2).getString("weiba_name");
		
		Intent newIntent =new Intent();
		newIntent.putExtra("weiba_id", selectedDiseaseId);
		newIntent.putExtra("weiba_name", selectedDiseaseName);
		
		// 1086 is the result code both concern fragments check before reading the weiba_id and
		// weiba_name extras.
		ChooseDisActivity.this.setResult(1086, newIntent);
		ChooseDisActivity.this.finish();	
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page opened under the same name in onResume.
		MobclickAgent.onPageEnd("ChooseDisorderActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseDisorderActivity");
		MobclickAgent.onResume(this);
	}

	static class DiseaseListAdapter extends BaseAdapter {
		private final ChooseDisActivity activity;

		DiseaseListAdapter(ChooseDisActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Zero rows while diseaseList is still null, that is, before the first successful
			// response.
			return activity.diseaseList == null ? 0 : activity.diseaseList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.diseaseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given; otherwise inflates the platform's one-text row, whose
			// root view is the TextView itself.
			TextView row = convertView == null ? (TextView) activity.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false) : (TextView) convertView;
			row.setText(activity.diseaseList.getJSONObject(position).getString("weiba_name"));
			return row;
		}
	}

	static class ChooseDisHandler extends Handler {
		private final ChooseDisActivity activity;

		ChooseDisHandler(ChooseDisActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what is ignored; every message's obj is taken as the new list and replaces the
			// previous one.
			activity.diseaseList = (com.alibaba.fastjson.JSONArray) msg.obj;
			activity.diseaseAdapter.notifyDataSetChanged();
		}
	}

	static class DiseaseListCallback implements ResponseCallback {
		private final ChooseDisActivity activity;

		DiseaseListCallback(ChooseDisActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Only status 1 is parsed, and the array is posted only when the body's code is 1; on
			// any other outcome nothing is sent and the list stays as it was.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1)
				activity.handler.obtainMessage(0, json.getJSONArray("data")).sendToTarget();
		}
	}

	static class HeaderImageClickListener implements View.OnClickListener {
		private final ChooseDisActivity activity;

		HeaderImageClickListener(ChooseDisActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Finishing without setResult leaves the caller's result code at its default, so
			// neither fragment's 1086 check matches.
			activity.finish();
		}
	}
}

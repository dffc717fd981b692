package cn.selbelor.bhrw.self;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ResponseCallback;

/**
 * Picks the disease (board) of a disease record: the pick goes to AppConfig.weibaId and weibaName,
 * which AddsickActivity shows on return.
 */
public class ChoosesickActivity extends BaseActivity {
	private final List<View> rows = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseschool);
		setLeftIcon(R.drawable.actionbar_back_black);
		setCenterTitle("选择病症");
		setLeftBtnClickedListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final ListView list = (ListView) findViewById(R.id.city_listview);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject row = (JSONObject) view.getTag();
				AppConfig.weibaId = row.optString("weiba_id");
				AppConfig.weibaName = row.optString("weiba_name");
				finish();
			}
		});
		ApiClient.getDiseaseList(new ResponseCallback() {
			public void execute(int status, String body, List<Cookie> cookies) {
				try {
					JSONArray data = new JSONObject(body).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						View item = getLayoutInflater().inflate(R.layout.list_item_city, null);
						((TextView) item.findViewById(R.id.textView)).setText(data.getJSONObject(i).getString("weiba_name"));
						item.setTag(data.getJSONObject(i));
						rows.add(item);
					}
					list.setAdapter(new ListViewAdapter(rows));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

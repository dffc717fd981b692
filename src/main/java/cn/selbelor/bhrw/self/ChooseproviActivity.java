/*
 * Lists provinces and forwards the user's pick to ChoosecityActivity. onCreate reads "fuid" and
 * requests the area list with the fixed parent id "0". Its callback inflates one row per entry,
 * tags each row with only its id, and then posts message 1 so the Handler can bind the adapter and
 * the click listener. A click starts the city page with that id as "provi", passes "fuid" through
 * unchanged, and finishes this page.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.self.bean.City;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省份页面
 * 
 * 
 */
public class ChooseproviActivity extends BaseActivity {
	// 判断是否是拍照
	private static final int REQUEST_CODE_PHOTO = 1;
	private static final int REQUEST_CODE_PIC = 2;
	// 声明界面控件
	Context mContext;
	ListView city_listview;
	// 绘图存储的位置，默认为空
	Uri imageFileUri = null;
	List<View> viewList = new ArrayList<View>();
	/**
	 * Passed unchanged to the city page, which uses it to decide whether to save the chosen city.
	 */
	String fuidString;
	private MenuWindow menuWindow;

	private LinearLayout user_picLayout;

	/**
	 * Message 1 is the only case; it is posted only after the callback has filled viewList.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				city_listview.setAdapter(new ListViewAdapter(viewList));
				city_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								// The tag holds the province id set in onCreate; toString turns it
								// into the "provi" extra that ChoosecityActivity sends as its area
								// parent.
								intent.putExtra("provi",view.getTag().toString());
								intent.putExtra("fuid",fuidString);
								intent.setClass(mContext, ChoosecityActivity.class);
								mContext.startActivity(intent);
								// Because this page is closed here, backing out of the city page
								// skips the province list.
								finish();
							}
						});
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseschool);
		setLeftIcon(R.drawable.actionbar_back_black);
		setCenterTitle("选择省份");
		mContext = this;
		city_listview = (ListView) findViewById(R.id.city_listview);
		Bundle fuidbun=getIntent().getExtras();
		fuidString=fuidbun.getString("fuid");
		setLeftBtnClickedListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
				ApiClient apiClient = ApiClient.getInstance();
				// The same request as on the city page, but with the fixed parent id "0" in place
				// of a province id.
				apiClient.getAreaList(new ResponseCallback() {

					@Override
					public void execute(int statusCode, String content,
							List<Cookie> cookies) {
						// Only statusCode 1 is treated as success; any other code leaves the list
						// empty.
						if (statusCode == 1) {
							try {
								JSONObject json = new JSONObject(content);
								List<City> cities = (List<City>) JsonParser.parseList(json, City.class);
								for (int i = 0; i < cities.size(); i++) {
									City tmpCity = cities.get(i);
									View item = LayoutInflater.from(mContext)
											.inflate(R.layout.list_item_city, null);
									((TextView) item.findViewById(R.id.textView))
											.setText(tmpCity.getName());
									// Unlike the city page, the row keeps only the id, since the
									// click needs nothing else.
									item.setTag(tmpCity.getId());
									viewList.add(item);
								}

								// Posted once after the loop; an exception during parsing skips
								// it, and no rows are shown.
								mHandler.sendMessage(mHandler.obtainMessage(1));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}, "0");
 
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_school, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page end is logged before the pause, the reverse of the order used in onResume.
		MobclickAgent.onPageEnd("ChooseproviActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseproviActivity");
		MobclickAgent.onResume(this);
	}
}

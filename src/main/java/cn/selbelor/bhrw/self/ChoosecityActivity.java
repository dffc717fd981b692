/*
 * Shows the cities of one province, chosen by the "provi" extra, and passes the user's pick to the
 * rest of the app. onCreate requests the area list for that province id. Its callback inflates one
 * row per City, keeps the City as the row's tag and then posts message 1. The Handler then builds
 * the adapter from viewList and attaches the click listener, so viewList must be filled before
 * that message arrives. A click broadcasts the city id and name, saves the city id to the profile
 * unless "fuid" is "city", and closes the page.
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
 * 选择城市页面
 * 
 * 
 */
public class ChoosecityActivity extends BaseActivity {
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
	 * Also passed as the last argument to updateUserInfo when the city id is saved.
	 */
	String fuid;// 为"city"时不提交城市id
	private MenuWindow menuWindow;

	private LinearLayout user_picLayout;
	/**
	 * Sent as the parent-area argument of getAreaList in onCreate.
	 */
	private String provid;// 用于标识省id

	/**
	 * Message 1 is the only case handled, and it is sent only after the callback has filled
	 * viewList, so the adapter and click listener are set up together.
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
								try {
									//提交城市ID，城市名称
									Intent mIntent = new Intent(
											"cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
									// The tag is the City stored on each row in onCreate; if a row
									// has no tag, the click does nothing and the page stays open.
									City tmpCity = (City) view.getTag();
									if (tmpCity != null) {
										mIntent.putExtra("city_id",
												tmpCity.getId());
										mIntent.putExtra(
												"city_name",
												tmpCity.getName());
										if (mContext != null) {
											mContext.sendBroadcast(mIntent);
										}
										
										//若是编辑信息,则城市id需要入库
										if(!fuid.equals("city")){
											try{
												ApiClient.getInstance().updateUserInfo(new ResponseCallback(){
													@Override
													public void execute(int statusCode,
															String content,
															List<Cookie> cookies) {
													}
												}, "cityid", tmpCity.getId(), fuid);
											}catch(Exception e1){
												e1.printStackTrace();
											}
										}
										// finish runs once the broadcast and update request have
										// been issued, without waiting for the update's response.
										finish();
									}
								} catch (NullPointerException ex) {

								}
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
		setCenterTitle("选择城市");
		mContext = this;
		// 判断是否是编辑个人信息
		provid = getIntent().getExtras().getString("provi");
		fuid = getIntent().getExtras().getString("fuid");

		city_listview = (ListView) findViewById(R.id.city_listview);
		setLeftBtnClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ApiClient apiClient = ApiClient.getInstance();
		apiClient.getAreaList(new ResponseCallback() {

			@Override
			public void execute(int statusCode, String content,
					List<Cookie> cookies) {
				// Only statusCode 1 counts as success; any other code leaves the list unbound and
				// empty.
				if (statusCode == 1) {
					try {
						JSONObject json = new JSONObject(content);
						List<City> cities = (List<City>) JsonParser.parseList(json,
								City.class);
						for (int i = 0; i < cities.size(); i++) {
							City tmpCity = cities.get(i);
							// Each row is inflated with no parent and tagged with its whole City,
							// which the click listener reads back.
							View item = LayoutInflater.from(mContext).inflate(
									R.layout.list_item_city, null);
							((TextView) item.findViewById(R.id.textView))
									.setText(tmpCity.getName());
							item.setTag(tmpCity);
							viewList.add(item);
						}
						// Binding is handed to the Handler instead of being done here; it is
						// skipped if parsing throws.
						mHandler.sendMessage(mHandler.obtainMessage(1));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}, provid);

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
		MobclickAgent.onPageEnd("ChoosecityActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChoosecityActivity");
		MobclickAgent.onResume(this);
	}
}

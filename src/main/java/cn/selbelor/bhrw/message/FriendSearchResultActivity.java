package cn.selbelor.bhrw.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.city.UserListAdapter;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendSearchResultActivity extends BaseActivity {

	private ListView resultList;
	ListViewAdapter adapter;

	private UserListAdapter cityHelper = null;
	List friends = new ArrayList();
	List results = new ArrayList();
	c.b.a.a_2 imageLoader;
	Context context;
	MyProgressDialog progressDialog;
	Handler handler = new SearchResultHandler(this);
	private SearchResultReceiver receiver;
	
	String keyword;
	String activityName;

	/** Dismisses and releases the progress dialog. */
	static void stopProgressDialog(FriendSearchResultActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		context = this;
		Bundle bundle = getIntent().getExtras();
		keyword = bundle.getString("keyword");
		activityName = bundle.getString("activity");
		setCenterTitle("好友搜索结果");
		setLeftIcon(R.drawable.ic_back);

		setLeftBtnClickedListener(new SearchResultBackListener(this));

		resultList = (ListView) findViewById(R.id.searchresultlist);

		adapter = new ListViewAdapter(results);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new SearchResultItemClickListener(this));

		imageLoader = SessionHelper.getClient();

		Intent intent = new Intent();
		intent.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		intent.putExtra("messagecontent",
				"{\"type\":" + "\"userlist" + "\",\"uname\":"
						+ JSONObject.quote(keyword) + "}");
		sendBroadcast(intent);
		receiver = new SearchResultReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("user_list");
		intentFilter.addAction("loginsuccessful");
		context.registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	
}

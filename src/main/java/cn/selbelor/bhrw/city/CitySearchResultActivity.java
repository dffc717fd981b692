/*
 * Lists users matching the keyword passed in the intent under "keyword". Pages are requested
 * through ApiClient.loadUsers with only the keyword set. SearchResultCallback parses each reply
 * and posts it to SearchResultHandler, with the page number as msg.what. The handler closes the
 * progress dialog, hands the reply and resultList to UserListAdapter, and shows a toast when a
 * parsed reply leaves the list empty. Pull-to-load is switched off, and pull-to-refresh only stops
 * its animation.
 */
package cn.selbelor.bhrw.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.UserInfoActivity;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSONArray;

public class CitySearchResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListViewListener {

	int pageCount;
	XListView listView;
	MyProgressDialog progressDialog;
	Context context;
	int page = 1;

	JSONArray userList = null;
	JSONArray resultList = null;
	UserListAdapter adapter = null;
	private String keyword;

	Handler handler = new SearchResultHandler(this);

	/**
	 * Sends empty strings for the first argument, the filters and the city, so the request carries
	 * only the keyword and the page.
	 */
	private void loadPage(int page) {
		ApiClient.getInstance().loadUsers("", page, keyword, "", "", "", "",
				new SearchResultCallback(this, page));
	}

	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_search_result);
		context = this;
		
		if (progressDialog == null)
			progressDialog = MyProgressDialog.createDialog(this);
		progressDialog.show();
		
		setCenterTitle("病友搜索结果");
		setLeftIcon(R.drawable.back);
		listView = (XListView) findViewById(R.id.result_list);
		adapter = new UserListAdapter(context);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		keyword = getIntent().getStringExtra("keyword");
		resultList = new JSONArray();
		// Loads page 1 and leaves page at 2.
		loadPage(page++);
		setLeftBtnClickedListener(new SearchResultBackListener(this));

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// Row pos - 1 of userList gives the uid; the first reply sets userList to resultList.
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("uid", userList.getJSONObject(pos - 1).getString("uid"));
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		loadPage(page++);
	}

	@Override
	public void onRefresh() {
		// Does not reload; it only ends the pull-down.
		listView.stopRefresh();
	}

	static class SearchResultHandler extends Handler {
		final CitySearchResultActivity host;

		SearchResultHandler(CitySearchResultActivity host) {
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			host.dismissProgress();
			// A page that failed is asked for again by the next load-more.
			if (msg.obj == null && host.page == msg.what + 1)
				host.page = msg.what;
			// userList and resultList name the same array after each reply.
			host.userList = host.resultList;
			host.adapter.showPage(msg, host.resultList, host.listView);
			if (msg.obj != null && host.resultList.size() == 0)
				Toast.makeText(host, R.string.social_no_result, Toast.LENGTH_SHORT).show();
		}
	}
	static class SearchResultCallback implements ResponseCallback {
		final CitySearchResultActivity host;
		final int page;

		SearchResultCallback(CitySearchResultActivity host, int page) {
			this.host = host;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			host.handler.obtainMessage(page, UserListAdapter.parsePage(status, body)).sendToTarget();
		}
	}
	static class SearchResultBackListener implements View.OnClickListener {
		final CitySearchResultActivity activity;

		SearchResultBackListener(CitySearchResultActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}

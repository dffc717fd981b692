/*
 * Pages through a relation list from ApiClient.loadRelationList, called with the fixed argument
 * "0". FansCallback parses each reply and posts it to FansHandler, with the page as msg.what. The
 * handler closes the spinner, lets UserListAdapter fill fanCache and records its size in total.
 * Pull-down reloads from page 1, pull-up asks for the next page, and a tap opens UserInfoActivity
 * for the tapped row.
 */
package cn.selbelor.bhrw.city;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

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

public class FansActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListViewListener {
	XListView listView;
	UserListAdapter adapter;
	int total;
	JSONArray fanList = null;
	MyProgressDialog progressDialog;
	JSONArray fanCache = null;
	/**
	 * Next page to request; each load passes it and then adds one.
	 */
	int page = 1;

	Handler handler = new FansHandler(this);

	private void loadPage(int page) {
		ApiClient.getInstance().loadRelationList(page, "0",
				new FansCallback(this, page));
	}

	/**
	 * Does nothing when no dialog is open.
	 */
	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		setLeftIcon(R.drawable.back);
		setCenterTitle("粉丝");
		listView = (XListView) findViewById(R.id.fans_list);
		// fanCache must exist before the first reply reaches FansHandler.
		fanCache = new JSONArray();
		adapter = new UserListAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		loadPage(page++);
		setLeftBtnClickedListener(new FansBackListener(this));

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		try {
			Intent intent = new Intent(FansActivity.this,
					UserInfoActivity.class);
			// Adapter row pos - 1 gives the uid text. A tap whose row the adapter rejects with
			// IndexOutOfBoundsException does nothing.
			intent.putExtra("uid", adapter.getItem(pos - 1).toString());
			startActivity(intent);
		} catch (IndexOutOfBoundsException ex) {
			return;
		}
	}

	@Override
	public void onLoadMore() {
		loadPage(page++);
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1 and leaves page at 2.
		page = 1;
		loadPage(page++);
	}

	static class FansHandler extends Handler {
		final FansActivity host;

		FansHandler(FansActivity host) {
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			host.dismissProgress();
			// A page that failed is asked for again by the next load-more.
			if (msg.obj == null && host.page == msg.what + 1)
				host.page = msg.what;
			host.adapter.showPage(msg, host.fanCache, host.listView);
			// fanList and fanCache then name the same array, and total is its size after the
			// adapter has handled the reply.
			host.fanList = host.fanCache;
			host.total = host.fanCache.size();
		}
	}
	static class FansCallback implements ResponseCallback {
		final FansActivity host;
		final int page;

		FansCallback(FansActivity host, int page) {
			this.host = host;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			host.handler.obtainMessage(page, UserListAdapter.parsePage(status, body)).sendToTarget();
		}
	}
	static class FansBackListener implements View.OnClickListener {
		final FansActivity activity;

		FansBackListener(FansActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}

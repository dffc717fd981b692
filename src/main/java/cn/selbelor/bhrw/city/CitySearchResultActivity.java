package cn.selbelor.bhrw.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.UserInfoActivity;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

/**
 * Shows users matching a keyword. Load-more is off, and pull-to-refresh only ends the refresh
 * gesture.
 */
public class CitySearchResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListViewListener {

	int pageCount;
	XListView listView;
	MyProgressDialog progressDialog;
	Context context;
	int page = 1;

	com.a.a.b_2 userList = null;
	com.a.a.b_2 resultList = null;
	UserListAdapter adapter = null;
	private String keyword;

	Handler handler = new SearchResultHandler(this);

	private void loadPage(int page) {
		// Only the keyword is sent. Every other filter argument is empty.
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
		resultList = new com.a.a.b_2();
		// The first request uses page 1, and page is left at 2.
		loadPage(page++);
		setLeftBtnClickedListener(new SearchResultBackListener(this));

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		// List positions are one ahead of list entries, so position 0 here would index -1.
		intent.putExtra("uid", userList.a(pos - 1).i("uid"));
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		loadPage(page++);
	}

	@Override
	public void onRefresh() {
		// Nothing is reloaded; this only stops the refresh indicator.
		listView.stopRefresh();
	}

}

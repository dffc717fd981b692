package cn.selbelor.bhrw.community;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows search results for one keyword. Pull-to-refresh is off, and each pull-up requests the next
 * page.
 */
public class SearchResultActivity extends BaseActivity implements XListViewListener{
	private TextView keywordText;
	SearchResultAdapter resultAdapter;
	MyProgressDialog progressDialog;
	com.a.a.b_2 resultList=null;
	XListView listView;
	private String keyword;
	int page=1;
	private int offset=0;
	int count;
	Handler handler=new SearchResultHandler(this);

	static void dismissProgressDialog(SearchResultActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		setCenterTitle(R.string.search_text);
		if (progressDialog==null) {
			progressDialog=MyProgressDialog.createDialog(SearchResultActivity.this);
		}
		progressDialog.show();
		keywordText=(TextView) findViewById(R.id.tv_keyword);
		listView=(XListView)findViewById(R.id.lv_result);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		setLeftIcon(R.drawable.back_icon);
		keyword=getIntent().getStringExtra("keyword");
		// The adapter receives resultList while it is still null. The instance created below is
		// not passed to it here.
		resultAdapter=new SearchResultAdapter(this, resultList,R.layout.search_result_item,keyword);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new ResultItemClick(this));
		keywordText.setText(keyword);
		resultList=new com.a.a.b_2();
		// Post-increment: the first request asks for page 1 and page becomes 2. Each onLoadMore
		// then requests the current value and advances it, whatever the outcome of the request.
		requestResults(keyword, page++);
		setLeftBtnClickedListener(new ResultBackClick(this));
	}

	private void requestResults(final String keyword,int page) {
		// The instance is not kept, and searchThreads is called on the class.
		ApiClient.getInstance();
		ApiClient.searchThreads(keyword, page,
				new SearchCallback(this, page));

	}
	@Override
	public void onLoadMore() {
		requestResults(keyword, page++);

	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("SearchResultActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Refresh is disabled in onCreate, so this only stops the indicator.
		listView.stopRefresh();
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("SearchResultActivity");
		MobclickAgent.onResume(this);
	}

}

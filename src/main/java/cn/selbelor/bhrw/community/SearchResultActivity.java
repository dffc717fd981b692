/*
 * Shows the threads found for the keyword passed in, one page at a time. onCreate requests page 1,
 * and each load-more request asks for the next page. Every SearchCallback either appends its page
 * to resultList or rolls page back on failure. It then messages the handler, which hands the whole
 * list to the adapter, stops the load-more footer and closes the progress dialog. The dialog
 * appears only for the first page. Rows mark the keyword in red in the title, and tapping one
 * opens that thread.
 */
package cn.selbelor.bhrw.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.cookie.Cookie;

import java.util.List;

public class SearchResultActivity extends BaseActivity implements XListViewListener{
	private TextView keywordText;
	SearchResultAdapter resultAdapter;
	MyProgressDialog progressDialog;
	/**
	 * Every page received so far, in the order the replies arrived.
	 */
	JSONArray resultList=null;
	XListView listView;
	private String keyword;
	/**
	 * The next page to request.
	 */
	int page=1;
	private int offset=0;
	/**
	 * Total result count from the last successful reply; 0 shows the nothing-found toast.
	 */
	int count;
	Handler handler=new SearchResultHandler(this);

	static void dismissProgressDialog(SearchResultActivity activity) {
		// The field is nulled, so later load-more replies find no dialog to close.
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
		// Pull to refresh is off; only loading more at the bottom is used.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		setLeftIcon(R.drawable.back_icon);
		keyword=getIntent().getStringExtra("keyword");
		// The adapter receives resultList while it is still null. The instance created below
		// reaches it through setData when results arrive.
		resultAdapter=new SearchResultAdapter(this, resultList,R.layout.search_result_item,keyword);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new ResultItemClick(this));
		keywordText.setText(keyword);
		resultList=new JSONArray();
		// Post-increment: the first request asks for page 1 and page becomes 2. Each onLoadMore
		// then requests the current value and advances it; a page that failed is asked again.
		requestResults(keyword, page++);
		setLeftBtnClickedListener(new ResultBackClick(this));
	}

	private void requestResults(final String keyword,int page) {
		ApiClient.getInstance();
		// The callback keeps the page it asked for, so its reply knows which page it carries.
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
		// Refresh is disabled, so this only ends the header's state.
		listView.stopRefresh();
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("SearchResultActivity");
		MobclickAgent.onResume(this);
	}


	/** A page of results is added; the last page turns loading more off. */
	static class SearchCallback implements ResponseCallback {
		private final SearchResultActivity activity;
		private final int page;

		SearchCallback(SearchResultActivity activity, int page) {
			this.activity = activity;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1) {
				// Pages are appended, never replaced, so the results grow as more pages load.
				activity.resultList.addAll(json.getJSONArray("data"));
				activity.count = json.getIntValue("count");
				// Loading more stays on while the reply's page is below pagenum. With pagenum 3,
				// the replies for pages 1 and 2 keep it on, and page 3 turns it off.
				activity.listView.setPullLoadEnable(page < json.getIntValue("pagenum"));
				if (activity.count == 0) {
					Toast.makeText(activity, "没有找到相关的帖子", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Rolls back only when no later request has moved page. Asking for page 2 left
				// page at 3, so a failure sets it to 2 and the next load asks for 2 again. If page
				// is already 4, it stays.
				if (activity.page == page + 1)
					activity.page = page;
				Toast.makeText(activity, "搜索失败", Toast.LENGTH_SHORT).show();
			}
			// Sent on success and failure alike, so the footer and the dialog always end. The
			// handler was made with the activity, so its work runs on the main thread.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** Shows the results and ends the loading state. */
	static class SearchResultHandler extends Handler {
		private final SearchResultActivity activity;

		SearchResultHandler(SearchResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The same resultList is passed each time; the first call replaces the null the
			// adapter was built with.
			activity.resultAdapter.setData(activity.resultList);
			activity.listView.stopLoadMore();
			dismissProgressDialog(activity);
		}
	}

	/** Rows: title with the keyword marked, the board, the start of the content. */
	static class SearchResultAdapter extends BaseAdapter {
		private final Context context;
		private final int rowLayout;
		private final String keyword;
		private JSONArray results;

		SearchResultAdapter(Context context, JSONArray results, int rowLayout, String keyword) {
			this.context = context;
			this.results = results;
			this.rowLayout = rowLayout;
			this.keyword = keyword;
		}

		void setData(JSONArray results) {
			this.results = results;
			notifyDataSetChanged();
		}

		public int getCount() {
			return results == null ? 0 : results.size();
		}

		public Object getItem(int position) {
			return results.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
			JSONObject thread = results.getJSONObject(position);
			SpannableString title = new SpannableString(thread.getString("title"));
			// Marks every non-overlapping match: keyword "ab" in "abxab" colours characters 0 to 2
			// and 3 to 5. The length check stops an empty keyword, for which indexOf would keep
			// returning a match.
			for (int at = title.toString().indexOf(keyword); keyword.length() > 0 && at >= 0;
					at = title.toString().indexOf(keyword, at + keyword.length())) {
				title.setSpan(new ForegroundColorSpan(Color.RED), at, at + keyword.length(), 0);
			}
			((TextView) row.findViewById(R.id.result_title)).setText(title);
			((TextView) row.findViewById(R.id.result_board)).setText("[" + thread.getString("weiba_name") + "]");
			((TextView) row.findViewById(R.id.result_content)).setText(thread.getString("content").replaceAll("<[^>]*>", ""));
			return row;
		}
	}

	/** A result opens its thread; the list's first row is its refresh header. */
	static class ResultItemClick implements AdapterView.OnItemClickListener {
		private final SearchResultActivity activity;

		ResultItemClick(SearchResultActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The refresh header takes position 0, so position 1 is resultList index 0. The header
			// and any position past the list, such as the footer, are ignored.
			if (position < 1 || position > activity.resultList.size()) {
				return;
			}
			JSONObject thread = activity.resultList.getJSONObject(position - 1);
			activity.startActivity(new Intent(activity, ShowThreadPageActivity.class)
					.putExtra("thread_id", thread.getIntValue("post_id"))
					.putExtra("weiba_id", thread.getIntValue("weiba_id"))
					.putExtra("top", thread.getIntValue("top"))
					.putExtra("digest", thread.getIntValue("digest"))
					.putExtra("reply_count", thread.getIntValue("reply_count")));
		}
	}

	static class ResultBackClick implements View.OnClickListener {
		private final SearchResultActivity activity;

		ResultBackClick(SearchResultActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}

/*
 * Shows paged search results for the keyword and type passed in the intent, using the same list
 * request as the medicine list but with the keyword filled in. onCreate requests page 1. Every
 * reply goes through SearchResultCallback into ProviderListAdapter.addPage with resultData. The
 * handler then refreshes the adapter and turns load-more on or off from the posted flag. Tapping a
 * row opens MedicalInfoActivity when type is medicine and DoctorInfoActivity otherwise, passing
 * the row's keyid.
 */
package cn.selbelor.bhrw.medicalres;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSONArray;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListViewListener {

	TextView titleView;
	XListView resultList;
	/**
	 * Next page to request; every call passes pageIndex++, so from 1 the request is for page 1 and
	 * the field becomes 2.
	 */
	int pageIndex = 1;
	int lastPosition;
	JSONArray resultData;
	JSONArray spareList;
	ProviderListAdapter resultAdapter;
	private String keyword;
	Handler handler = new SearchResultHandler(this);
	
	private String type;
	private void loadResults(int pageNo) {
		// type, medicine or doctor, goes where the medicine list passes "medicine". The keyword
		// goes in the slot that the list leaves empty.
		ApiClient.getInstance().requestList(type, "getlist", "", "", keyword, pageNo,
				new SearchResultCallback(this, pageNo));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		keyword = getIntent().getStringExtra("keyword");
		type = getIntent().getStringExtra("type");

		// The header title is the search keyword itself.
		setCenterTitle(keyword);
		setLeftIcon(R.drawable.header__back_icon);

		titleView = (TextView) findViewById(R.id.center_title1);
		resultList = (XListView) findViewById(R.id.result_list);

		// Load-more starts on here, and every reply then sets it from the posted flag.
		resultList.setPullRefreshEnable(false);
		resultList.setPullLoadEnable(true);
		resultList.setXListViewListener(this);
		resultList.setOnItemClickListener(this);
		resultAdapter = new ProviderListAdapter(this, resultData);
		resultList.setAdapter(resultAdapter);

		// Created before the first request so the callback passes a non-null array; the handler
		// hands it to the adapter on every reply.
		resultData = new JSONArray();
		loadResults(pageIndex++);
		setLeftBtnClickedListener(new SearchResultBackListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent detail = null;
		if (type.equals("medicine")) {
			detail = new Intent(this, MedicalInfoActivity.class);
		}else {
			detail = new Intent(this, DoctorInfoActivity.class);
		}
		// position - 1 skips one leading item of the XListView: a tap at position 1 opens row 0.
		detail.putExtra("key_id",	resultData.getJSONObject(position-1).getString("keyid"));
		
		startActivity(detail);
	}
	
	@Override
	public void onRefresh() {
		// Pull-refresh is turned off in onCreate; this only ends a refresh state and loads
		// nothing.
		resultList.stopRefresh();
	}

    @Override
    public void onLoadMore() {
    	loadResults(pageIndex++);
    }

	/** Shows the loaded results; msg.what is 1 while more pages remain. */
	static class SearchResultHandler extends Handler {
		private final SearchResultActivity activity;

		SearchResultHandler(SearchResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The message carries no data; the adapter is given resultData from the activity.
			activity.resultAdapter.refresh(activity.resultData);
			activity.resultList.setPullLoadEnable(msg.what == 1);
			activity.resultList.stopLoadMore();
		}
	}

	static class SearchResultCallback implements ResponseCallback {
		private final SearchResultActivity activity;
		private final int page;

		SearchResultCallback(SearchResultActivity activity, int page) {
			this.activity = activity;
			this.page = page;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			boolean more = ProviderListAdapter.addPage(status, body, activity.resultData, page);
			// what is 1 when addPage reports more pages, which keeps load-more on.
			activity.handler.sendEmptyMessage(more ? 1 : 0);
		}
	}

	static class SearchResultBackListener implements View.OnClickListener {
		private final SearchResultActivity activity;

		SearchResultBackListener(SearchResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}

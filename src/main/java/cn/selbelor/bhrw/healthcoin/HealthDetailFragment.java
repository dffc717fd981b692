/*
 * Shows the user's coin records as a list the user can pull to refresh or to load more. Each
 * request goes through ApiClient.getCoinDetail with the current page. Its callback turns the
 * returned records into inflated row views and posts them to DetailHandler, which updates items
 * and the adapter. The first load and load-more append rows, while a refresh goes back to page 1
 * and replaces them; pageIndex is the page counter all three share.
 */
package cn.selbelor.bhrw.healthcoin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.self.bean.HealthCoin;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * 钱包明细
 */
public class HealthDetailFragment extends Fragment implements XListViewListener{
	Context context;
	private View rootView;
	XListView listView;
	ListViewAdapter adapter;
	List cachedItems = new ArrayList();
	/**
	 * Holds row views, not records. The adapter is built on this same list, so changes show after
	 * notifyDataSetChanged.
	 */
	List items = new ArrayList();
	private int pageIndex = 1;
	
	Handler handler = new DetailHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();		
		rootView = inflater.inflate(R.layout.fragment_healthdetail, null);

		listView = (XListView) rootView.findViewById(R.id.health_fragment_list);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		adapter = new ListViewAdapter(items);
		listView.setAdapter(adapter);
		// The first page is requested as soon as the view exists, and its rows are appended.
		ApiClient.getInstance().getCoinDetail(
				String.valueOf(ApiClient.getInstance().getUid()),
				pageIndex, new DetailLoadCallback(this));
		return rootView;
	}
	
	
	@Override
	public void onLoadMore() {
		// Raised before the request; DetailLoadCallback lowers it again when the page comes back
		// empty.
		pageIndex = pageIndex+1;
		ApiClient.getInstance().getCoinDetail(
				String.valueOf(ApiClient.getInstance().getUid()),
				pageIndex, new DetailLoadMoreCallback(this));
		
	}
	@Override
	public void onRefresh() {
		pageIndex = 1;
		ApiClient.getInstance().getCoinDetail(
				String.valueOf(ApiClient.getInstance().getUid()),
				pageIndex, new DetailRefreshCallback(this));
		
	}

	/**
	 * A page of the user's coin records ({code, data:[{caozuo, date, point}]}): each becomes a row
	 * of health_coin_detail_item, handed to the handler. This first load appends; the load-more and
	 * refresh ones below differ only in what the handler does with the rows.
	 */
	static class DetailLoadCallback implements ResponseCallback {
		final HealthDetailFragment fragment;
		private final int what;

		DetailLoadCallback(HealthDetailFragment fragment) {
			this(fragment, DetailHandler.LOADED);
		}

		DetailLoadCallback(HealthDetailFragment fragment, int what) {
			this.fragment = fragment;
			this.what = what;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			List<View> rows = new ArrayList<View>();
			// On a transport failure the body is still parsed, but no rows are added, because the
			// loop also checks status.
			boolean failed = status != ApiClient.STATUS_OK;
			try {
				JSONArray data = JSON.parseObject(body).getJSONArray("data");
				for (int i = 0; status == ApiClient.STATUS_OK && data != null && i < data.size(); i++) {
					HealthCoin coin = data.getJSONObject(i).toJavaObject(HealthCoin.class);
					View row = LayoutInflater.from(fragment.context).inflate(R.layout.health_coin_detail_item, null);
					((TextView) row.findViewById(R.id.coin_caozuo)).setText(coin.getCaozuo());
					((TextView) row.findViewById(R.id.coin_date)).setText(coin.getDate());
					((TextView) row.findViewById(R.id.coin_point)).setText("+" + coin.getPoint());
					rows.add(row);
				}
			} catch (RuntimeException e) {
				failed = true;
				Log.e("HealthDetailFragment", "coin records: " + body, e);
			}
			// An empty page of a load-more is asked for again by the next one.
			if (rows.isEmpty() && what == DetailHandler.MORE_LOADED) {
				fragment.pageIndex--;
			}
			// A message is sent on every path, so a refresh or load-more indicator is stopped even
			// after a failure. arg1 is 1 on success and 0 on failure, and obj carries the rows.
			fragment.handler.obtainMessage(what, failed ? 0 : 1, 0, rows).sendToTarget();
		}
	}

	static class DetailLoadMoreCallback extends DetailLoadCallback {
		DetailLoadMoreCallback(HealthDetailFragment fragment) {
			super(fragment, DetailHandler.MORE_LOADED);
		}
	}

	static class DetailRefreshCallback extends DetailLoadCallback {
		DetailRefreshCallback(HealthDetailFragment fragment) {
			super(fragment, DetailHandler.REFRESHED);
		}
	}

	/** Puts the rows of a page into the list: a refresh replaces them, the others add to them. */
	static class DetailHandler extends Handler {
		static final int LOADED = 1;
		static final int MORE_LOADED = 2;
		static final int REFRESHED = 3;
		private final HealthDetailFragment fragment;

		DetailHandler(HealthDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// A failed refresh keeps the old rows and adds any rows it did build; a successful one
			// replaces them.
			if (msg.what == REFRESHED) {
				if (msg.arg1 != 0) {
					fragment.items.clear();
				}
				fragment.listView.stopRefresh();
			} else if (msg.what == MORE_LOADED) {
				fragment.listView.stopLoadMore();
			}
			// LOADED neither clears rows nor stops an indicator; it only appends.
			fragment.items.addAll((List<?>) msg.obj);
			fragment.adapter.notifyDataSetChanged();
		}
	}
}

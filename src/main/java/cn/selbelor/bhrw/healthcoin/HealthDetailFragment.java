package cn.selbelor.bhrw.healthcoin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.RefreshListener;
import cn.selbelor.bhrw.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包明细
 */
public class HealthDetailFragment extends Fragment implements RefreshListener{
	/**
	 * Paged list of coin records for the current user. Pages are numbered from 1.
	 */
	Context context;
	private View rootView;
	XListView listView;
	ListViewAdapter adapter;
	List cachedItems = new ArrayList();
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
		listView.setRefreshListener(this);

		adapter = new ListViewAdapter(items);
		listView.setAdapter(adapter);
		// The first load, load-more and refresh each pass their own callback.
		ApiClient.getInstance().getCoinDetail(
				String.valueOf(ApiClient.getInstance().getUserId()),
				pageIndex, new DetailLoadCallback(this));
		return rootView;
	}
	
	
	@Override
	public void onLoadMore() {
		// Each pull-up requests the page after the last one asked for.
		pageIndex = pageIndex+1;
		ApiClient.getInstance().getCoinDetail(
				String.valueOf(ApiClient.getInstance().getUserId()),
				pageIndex, new DetailLoadMoreCallback(this));
		
	}
	@Override
	public void onRefresh() {
		// Refresh goes back to page 1, so a later load-more continues from page 2.
		pageIndex = 1;
		ApiClient.getInstance().getCoinDetail(
				String.valueOf(ApiClient.getInstance().getUserId()),
				pageIndex, new DetailRefreshCallback(this));
		
	}
}

/*
 * Shows recommended users for the city stored in the user session, as a paged pull-to-refresh
 * list. The first page is requested in onCreate, before any view exists. Each result goes through
 * RecommendLoadCallback to RecommendHandler, which closes the dialog, rewinds pageIndex on a
 * failed latest page and hands the result to the adapter. Refresh empties dataList before asking
 * for page 1 again, and a follow-change broadcast triggers that refresh.
 */
package cn.selbelor.bhrw.city;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.UserInfoActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSONArray;

public class RecommendFragment extends Fragment implements OnItemClickListener, XListViewListener {
    XListView listView;
    UserListAdapter adapter;
    int totalCount;
    MyProgressDialog progressDialog;
    JSONArray spareList = null;
    JSONArray dataList = null;
    int pageIndex = 1;
    private String cityName;
    private RecommendFollowReceiver followChangeReceiver;

    Handler handler = new RecommendHandler(this);

   /**
    * ptype is the page number sent together with cityName, so cityName must be set before the
    * first call, as onCreate does.
    */
   final void loadPage(int ptype){
        ApiClient.getInstance().loadRecommendList(ptype, cityName, new RecommendLoadCallback(this, ptype));
    }

    static void dismissProgress(RecommendFragment fragment) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog is created lazily and shown before the first request; the handler dismisses
        // it and nulls the field when any result arrives.
        if(progressDialog == null){
            progressDialog = MyProgressDialog.createDialog(getActivity());
        }
        progressDialog.show();

        adapter = new UserListAdapter(getActivity());
        dataList = new JSONArray();
        // The first request already asks for the user's city.
        cityName = new UserSession(getActivity()).getCityName();
        // Requests page 1 and leaves pageIndex at 2.
        loadPage(pageIndex++);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         View rootView = inflater.inflate(R.layout.fragment_test, container, false);

        UserSession user_all = new UserSession(getActivity());
        // Reads the city again for each new view, so later load-more and refresh calls use the
        // session's current city.
        cityName = user_all.getCityName();

        listView = (XListView) rootView.findViewById(R.id.listview);
        // The adapter comes from onCreate, so a rebuilt view shows the items already loaded.
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        // Paired with the unregister in onDestroyView.
        followChangeReceiver = new RecommendFollowReceiver(this, (byte) 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.selbelor.bhrw.FRIENDE_FOLLOW_CHANGE");
        getActivity().registerReceiver(followChangeReceiver, intentFilter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(followChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            // The list position minus one is the adapter index; if getItem throws
            // IndexOutOfBoundsException, the tap is ignored.
            intent.putExtra("uid", adapter.getItem(position-1).toString());
            startActivity(intent);
        }catch (IndexOutOfBoundsException ex){
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the next page; a failure moves pageIndex back through the handler.
        loadPage(pageIndex++);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        // Emptied before page 1 is requested, so the handler receives an empty dataList along with
        // the first refreshed page.
        if (dataList != null && dataList.size() != 0)
            dataList.clear();
        loadPage(pageIndex++);
    }
	/**
	 * Example: page 4 is requested with pageIndex left at 5, and a null result for page 4 sets
	 * pageIndex to 4; if a refresh has moved pageIndex to 2 in between, it stays at 2.
	 */
	static class RecommendHandler extends Handler {
		final RecommendFragment host;

		RecommendHandler(RecommendFragment host) {
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			dismissProgress(host);
			// A page that failed is asked for again by the next load-more.
			if (msg.obj == null && host.pageIndex == msg.what + 1)
				host.pageIndex = msg.what;
			host.adapter.showPage(msg, host.dataList, host.listView);
			host.totalCount = host.dataList.size();
		}
	}
	/**
	 * The message's what is the requested page and its obj is the parsed page, where null means
	 * failure, and it is queued on the handler's thread.
	 */
	static class RecommendLoadCallback implements ResponseCallback {
		final RecommendFragment host;
		final int page;

		RecommendLoadCallback(RecommendFragment host, int page) {
			this.host = host;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			host.handler.obtainMessage(page, UserListAdapter.parsePage(status, body)).sendToTarget();
		}
	}
	/** A follow or unfollow elsewhere reloads the list. */
	static class RecommendFollowReceiver extends BroadcastReceiver {
		final RecommendFragment fragment;

		RecommendFollowReceiver(RecommendFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads through onRefresh, which clears dataList and restarts at page 1.
			fragment.onRefresh();
		}
	}
}

/*
 * Shows the relation list of type "1" as a pull-to-refresh, load-more list below the base title
 * bar, which has a back icon. Each request tags its page number on a ConcernLoadCallback, which
 * posts the parsed result to MyConcernHandler. The handler rewinds pageIndex when the latest page
 * fails and hands the result to the adapter with dataList and listView, and tapping a row opens
 * UserInfoActivity for that user.
 */
package cn.selbelor.bhrw.city;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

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

public class MyConcernActivity extends BaseActivity implements OnItemClickListener, XListViewListener {
    UserListAdapter adapter;
    int totalCount;
    JSONArray spareList = null;
    JSONArray dataList = null;
    int pageIndex = 1;
    XListView listView;
    MyProgressDialog progressDialog;
    Handler handler = new MyConcernHandler(this);

    /**
     * ptype is the page number and is also tagged on the callback; the list type is always "1".
     */
    private void loadPage(int ptype) {
        ApiClient.getInstance().loadRelationList(ptype, "1", new ConcernLoadCallback(this, ptype));
    }

    static void dismissProgress(MyConcernActivity activity) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after BaseActivity.onCreate, so it replaces the placeholder content while the
        // custom title bar stays.
        setContentView(R.layout.activity_myconcern);
        // The icon has to be set before setLeftBtnClickedListener further down, because that
        // method attaches the listener to whichever left control is visible at that moment.
        setLeftIcon(R.drawable.top_return_b);
        setCenterTitle("我的关注");

        listView = (XListView) findViewById(R.id.listview);
        dataList = new JSONArray();
        adapter = new UserListAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        // Requests page 1 and leaves pageIndex at 2.
        loadPage(pageIndex++);

        setLeftBtnClickedListener(new BackClickListener(this));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(this, UserInfoActivity.class);
            // The list position minus one is the adapter index; if getItem throws
            // IndexOutOfBoundsException, the tap is ignored.
            intent.putExtra("uid", adapter.getItem(position-1).toString());
            startActivity(intent);
        }catch (IndexOutOfBoundsException ex){
        }    }

    @Override
    public void onLoadMore() {
        // Asks for the next page; if that page fails, the handler moves pageIndex back so the next
        // load-more asks for it again.
        loadPage(pageIndex++);
    }

    @Override
    public void onRefresh() {
        // Starts again from page 1 without clearing dataList.
        pageIndex = 1;
        loadPage(pageIndex++);
    }
	/**
	 * Example: page 2 is requested with pageIndex left at 3, and a null result for page 2 sets
	 * pageIndex to 2. Every result also closes any progress dialog and refreshes totalCount from
	 * dataList.
	 */
	static class MyConcernHandler extends Handler {
		final MyConcernActivity host;

		MyConcernHandler(MyConcernActivity host) {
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
	 * Posts the requested page and the parsed response to the handler, so UI work runs on the
	 * handler's thread.
	 */
	static class ConcernLoadCallback implements ResponseCallback {
		final MyConcernActivity host;
		final int page;

		ConcernLoadCallback(MyConcernActivity host, int page) {
			this.host = host;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			host.handler.obtainMessage(page, UserListAdapter.parsePage(status, body)).sendToTarget();
		}
	}
	static class BackClickListener implements View.OnClickListener {
		final MyConcernActivity activity;

		BackClickListener(MyConcernActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Closes this screen when the left title button is tapped.
			activity.finish();
		}
	}
}

/*
 * Shows a paged user list under two tabs. Tapping the tab that is not selected resets the page
 * counter, starts a load of list type "1" or "2", and slides the cursor image under that tab. Each
 * request gives its page number to a GroupLoadCallback, which posts the parsed result to the
 * handler. GroupHandler then closes the progress dialog, rewinds pageIndex if that page failed,
 * and passes the result to the adapter along with dataList and listView. Loading starts in
 * onCreate, before any view exists, so the adapter and dataList must be built there first, and a
 * follow-change broadcast triggers the same reload as pull-to-refresh.
 */
package cn.selbelor.bhrw.city;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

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

public class GroupFragment extends Fragment implements OnClickListener, OnItemClickListener, XListViewListener {
    private View rootView;
    XListView listView;
    UserListAdapter adapter;
    /**
     * Size of dataList right after the most recent result was handled.
     */
    int totalCount;
    MyProgressDialog progressDialog;
    private ImageView indicator;// 动画图片
    private TextView firstTab, secondTab;
    private int cursorOffset;// 动画图片偏移量
    private int cursorWidth;// 动画图片宽度
    /**
     * The value 2 means the first tab is selected and 1 means the second; onClick, onLoadMore and
     * onRefresh all read it this way.
     */
    int currentTab = 2; // 当前的标签页
    JSONArray spareList = null;
    JSONArray dataList = null;
    /**
     * Next page to request. Every load passes pageIndex++, so after asking for page n this holds n
     * + 1, which GroupHandler uses to spot a failed latest page.
     */
    int pageIndex = 1;
    private String listType = "1";
    private Boolean initialized = true;
    private FollowChangeReceiver followChangeReceiver;
    private String cityName;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * fragment, so handleMessage runs there whatever thread the callback posts from.
     */
    Handler handler = new GroupHandler(this);

    public GroupFragment () {

    }

    /**
     * The dialog is created lazily, and dismissProgress nulls the field, so each show after a
     * dismissal builds a new dialog.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(getActivity());
        }
        progressDialog.show();
    }

    /**
     * Static and given the fragment so the static GroupHandler can call it; it does nothing when
     * no dialog exists.
     */
    static void dismissProgress(GroupFragment fragment) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    /**
     * Only starts the request; the result comes back later through the handler, tagged with
     * pageIndex so the handler knows which page it belongs to.
     */
    public final void loadList(int pageIndex, String type) {
        ApiClient.getInstance().loadRelationList(pageIndex, type,
                new GroupLoadCallback(this, pageIndex));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        Animation animation = null;
        // 2 * cursorOffset + cursorWidth == 屏幕宽度的一半
        int to = 2 * cursorOffset + cursorWidth;

        switch (v.getId()) {
        // "first" 标签
        case R.id.first_tab:
            // Reacts only when the second tab is selected, so tapping the active tab neither
            // reloads nor animates. Resetting to page 1 and clearing dataList keeps the old type's
            // items out of the new list, and loadList(pageIndex++) asks for page 1 and leaves
            // pageIndex at 2.
            if (currentTab == 1) {
                showProgress();
                pageIndex = 1;
                if (dataList != null && dataList.size() != 0)
                    dataList.clear();
                loadList(pageIndex++, "1");
                currentTab = 2;
                // Slides the cursor from the second tab's place (to) back to 0.
                animation = new TranslateAnimation(to, 0, 0, 0);
               firstTab.setTextColor(Color.parseColor("#197fef"));
               secondTab.setTextColor(Color.parseColor("#666666"));
            }
            break;
        // /second标签
        case R.id.second_tab:
            // Mirror of the first-tab case: it acts only while the first tab is selected
            // (currentTab 2) and switches to type "2".
            if (currentTab == 2) {
                showProgress();
                pageIndex = 1;
                if (dataList != null && dataList.size() != 0)
                    dataList.clear();
                loadList(pageIndex++, "2");
                currentTab = 1;
                // Slides the cursor from cursorOffset to to, which is 540 pixels in the example
                // above.
                animation = new TranslateAnimation(cursorOffset, to, 0, 0);
                firstTab.setTextColor(Color.parseColor("#666666"));
                secondTab.setTextColor(Color.parseColor("#197fef"));
            }
            break;
        default:
            break;
        }

        if (animation != null) {
            // A TranslateAnimation does not move the view itself, so fill-after is what keeps the
            // cursor at its end position once the 300 ms run finishes.
            animation.setFillAfter(true);
            animation.setDuration(300);
            indicator.startAnimation(animation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loading starts here rather than in onCreateView, so it runs once per fragment instance
        // and not on every view rebuild; getActivity is already set because onAttach comes before
        // onCreate.
        showProgress();
        adapter = new UserListAdapter(getActivity());
        dataList = new JSONArray();
        // The first request uses listType "1", matching the first tab, which currentTab 2 marks as
        // selected.
        loadList(pageIndex++, listType);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
         View layout = rootView;

        UserSession user_all = new UserSession(getActivity());
        cityName = user_all.getCityName();

        firstTab = (TextView) layout.findViewById(R.id.first_tab);
        secondTab = (TextView) layout.findViewById(R.id.second_tab);
        listView = (XListView) layout.findViewById(R.id.listview);
        // The adapter comes from onCreate, so a rebuilt view binds to the items already loaded.
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        indicator = (ImageView) rootView.findViewById(R.id.cursor);
        ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();

        // 获取图片宽度
        Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_bg);
        cursorWidth = bmpCursor.getWidth();

        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // 重新生成每个tab的长度
        layoutParams.width = screenWidth / 2;
        // The indicator view spans half the screen, which is one tab's width.
        indicator.setLayoutParams(layoutParams);

        // 计算偏移量
        cursorOffset = (screenWidth / 2 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // Centres the cursor image inside its half-width view: in the example, 220 pixels from the
        // left of a 540-pixel view leaves 220 on each side of the 100-pixel image.
        matrix.postTranslate(cursorOffset, 0);
        indicator.setImageMatrix(matrix);

        // 初始化页面的字体颜色
        if (currentTab == 1) {
            firstTab.setTextColor(Color.parseColor("#666666"));
            secondTab.setTextColor(Color.parseColor("#197fef"));
            // When the view is rebuilt with the second tab selected, this moves the cursor by 2 *
            // cursorOffset. No duration is set, so the animation's default of zero applies, and
            // fill-after holds the cursor in place.
            Animation animation = new TranslateAnimation(0, 2 * cursorOffset, 0, 0);
            animation.setFillAfter(true);
            indicator.startAnimation(animation);
        }

        // Registered on every onCreateView and unregistered in onDestroyView.
        followChangeReceiver = new FollowChangeReceiver(this, (byte) 0);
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
            // Subtracts one from the list position to get the adapter index, and the item's
            // toString becomes the uid extra. If getItem throws IndexOutOfBoundsException, the tap
            // is ignored.
            intent.putExtra("uid", adapter.getItem(position-1).toString());
            startActivity(intent);
        }catch (IndexOutOfBoundsException ex){
        }
    }

    @Override
    public void onLoadMore() {
        // Continues the selected tab's type, "2" for the second tab and listType for the first,
        // without resetting pageIndex.
        if (currentTab == 1)
            loadList(pageIndex++, "2");
        else
            loadList(pageIndex++, listType);
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 for the selected tab's type. dataList is not cleared here, so the
        // handler passes it to the adapter with its current contents.
        pageIndex = 1;
        if (currentTab == 1)
            loadList(pageIndex++, "2");
        else
            loadList(pageIndex++, "1");
    }
	/**
	 * Static nested handler that holds the fragment explicitly and applies each load result to it.
	 */
	static class GroupHandler extends Handler {
		final GroupFragment host;

		GroupHandler(GroupFragment host) {
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every result, failed or not, closes the dialog. Example of the rewind below:
			// load-more asks for page 3 and leaves pageIndex at 4, and a null result for page 3
			// sets pageIndex back to 3 so the next load-more asks again. If a refresh has run in
			// between, pageIndex is 2 and stays as it is.
			dismissProgress(host);
			// A page that failed is asked for again by the next load-more.
			if (msg.obj == null && host.pageIndex == msg.what + 1)
				host.pageIndex = msg.what;
			host.adapter.showPage(msg, host.dataList, host.listView);
			// showPage receives dataList, and totalCount is read from it only after that call
			// returns.
			host.totalCount = host.dataList.size();
		}
	}
	/**
	 * Turns an ApiClient response into a handler message: what is the requested page and obj is
	 * the value from UserListAdapter.parsePage, and the handler treats a null obj as a failed
	 * page.
	 */
	static class GroupLoadCallback implements ResponseCallback {
		final GroupFragment host;
		final int page;

		GroupLoadCallback(GroupFragment host, int page) {
			this.host = host;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// sendToTarget queues the message on the handler's looper, so the fragment's fields
			// and views are changed on that thread, not on the callback's thread.
			host.handler.obtainMessage(page, UserListAdapter.parsePage(status, body)).sendToTarget();
		}
	}
	/** A follow or unfollow elsewhere reloads the list. */
	static class FollowChangeReceiver extends BroadcastReceiver {
		final GroupFragment fragment;

		FollowChangeReceiver(GroupFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes through onRefresh, so the reload keeps the selected tab's type and restarts at
			// page 1.
			fragment.onRefresh();
		}
	}
}

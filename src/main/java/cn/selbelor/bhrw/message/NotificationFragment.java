/*
 * Notification list shown as the notification tab inside the message screen. onCreateView gives
 * the list the shared adapter and asks ApiClient for notifications; NoticeListCallback replaces
 * rows with one view per entry and notifies the adapter. onLoadMore requests the next page through
 * loadUsers, and NotificationPageCallback appends that page's data to requestClient and advances
 * pageIndex; no rows are built from it. onCheckedChanged swaps between fragments tagged "message"
 * and "friend".
 */
package cn.selbelor.bhrw.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.city.UserListAdapter;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements OnClickListener,
		OnCheckedChangeListener, XListViewListener {

	private static final String TAG = NotificationFragment.class
			.getSimpleName();

	private FragmentTransaction transaction;

	private FriendFragment friendFragment;

	/** Item Message Fragment */
	private NotificationFragment messageFragment;

	/** View of all */
	private View rootView = null;

	private XListView xListView = null;

	private UserListAdapter cityHelper = null;

	/**
	 * Pages fetched by load-more; it advances only on a reply with code 1, so a failed page is
	 * asked for again next time.
	 */
	int pageIndex = 0;

	/** List update handler */
	Handler handler = new NotificationListHandler(this);

	com.alibaba.fastjson.JSONArray requestClient = new com.alibaba.fastjson.JSONArray();

	/** The notifications' rows, as the notifications screen shows them. */
	List<View> rows = new ArrayList<View>();
	/**
	 * Built once with the rows list; rows is cleared and refilled in place so this adapter sees
	 * each change.
	 */
	ListViewAdapter adapter = new ListViewAdapter(rows);

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_notification, null);
		((ListView) rootView.findViewById(R.id.web_share_list)).setAdapter(adapter);
		// Each new view asks for the list again; the reply replaces rows rather than appending to
		// them.
		ApiClient.getInstance().requestNotifications(new NoticeListCallback(this));
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Only two tags are handled here; when no "message" fragment exists, picking that tab
		// creates a NotificationFragment under the "message" tag.
		transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();

		friendFragment = (FriendFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("friend");
		if (friendFragment != null) {
			transaction.detach(friendFragment);
		}
		messageFragment = (NotificationFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("message");
		if (messageFragment != null) {
			transaction.detach(messageFragment);
		}
		switch (checkedId) {
		case R.id.message:

			if (messageFragment != null) {
				transaction.attach(messageFragment);
			} else {
				messageFragment = new NotificationFragment();
				transaction.replace(R.id.homeSpaceView, messageFragment,
						"message");
			}
			transaction.commit();
			break;
		case R.id.friend:
			if (friendFragment != null) {
				transaction.attach(friendFragment);
			} else {
				friendFragment = new FriendFragment();
				transaction.replace(R.id.homeSpaceView, friendFragment,
						"friend");
			}
			transaction.commit();
			break;

		// Any other id never commits the transaction, so the detaches above do not take effect.
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(4097, 3100L);
	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(4098, 3100L);
		// nextPage is pageIndex + 1 and pageIndex moves only when a reply succeeds; example: from
		// 0, two quick calls both ask for page 1.
		int nextPage = pageIndex + 1;
		UserSession s = new UserSession(getActivity());
		String uid = s.getUid();
		ApiClient.getInstance().loadUsers(uid, nextPage, "", "", "0,0", "1",
				"350200", new NotificationPageCallback(this));
	}

	/** 4097 ends a refresh, 4098 a load-more. */
	static class NotificationListHandler extends Handler {
		final NotificationFragment fragment;

		NotificationListHandler(NotificationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Without a list view there is nothing to stop, so the message is dropped.
			if (fragment.xListView == null)
				return;
			if (msg.what == 4097)
				fragment.xListView.stopRefresh();
			else
				fragment.xListView.stopLoadMore();
		}
	}

	/** A further page: its rows are kept in requestClient. */
	static class NotificationPageCallback implements ResponseCallback {
		final NotificationFragment fragment;

		NotificationPageCallback(NotificationFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A non-OK status, or a code other than 1 below, leaves pageIndex and requestClient
			// untouched.
			if (status != ApiClient.STATUS_OK)
				return;
			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(body);
			if (json.getIntValue("code") == 1) {
				fragment.pageIndex++;
				fragment.requestClient.addAll(json.getJSONArray("data"));
			}
		}
	}

	/** Shows the user's notifications: who did what, and when. */
	static class NoticeListCallback implements ResponseCallback {
		final NotificationFragment fragment;

		NoticeListCallback(NotificationFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONArray notices;
			try {
				// Any parse failure or missing "data" keeps the current rows.
				notices = new JSONObject(body).getJSONArray("data");
			} catch (Exception e) {
				return;
			}
			fragment.rows.clear();
			// The loop stops once the fragment is detached, because getActivity then returns null
			// and no row can be inflated; rows may be left partly filled.
			for (int i = 0; i < notices.length() && fragment.getActivity() != null; i++) {
				JSONObject notice = notices.optJSONObject(i);
				View row = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.notification_item, null);
				((TextView) row.findViewById(R.id.notice_title)).setText(notice.optString("title"));
				JSONObject content = notice.optJSONObject("content");
				((TextView) row.findViewById(R.id.notice_content)).setText(content == null ? "" : content.optString("con"));
				((TextView) row.findViewById(R.id.notice_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(new Date(notice.optLong("ctime") * 1000L)));
				fragment.rows.add(row);
			}
			fragment.adapter.notifyDataSetChanged();
		}
	}
}

/*
 * Shows the current user's friends as one row per user. onCreateView broadcasts a userlist request
 * carrying the uid from ApiClient, shows a progress dialog and registers UserListReceiver for
 * "user_list" and "loginsuccessful". The receiver builds the rows, sets a fresh adapter and closes
 * the dialog; after a login broadcast it sends the request again instead. A 5-second Timer posts
 * to FriendListHandler, which closes the dialog if no list has come. Tapping a row opens
 * TalkActitivity with the row's name and the uid kept as its tag, and tapping the search field
 * opens FriendSearchActivity.
 */
package cn.selbelor.bhrw.message;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.city.UserListAdapter;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.self.bean.MessageBean;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.ImageViewWithCache;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendFragment extends Fragment implements
		OnCheckedChangeListener, XListViewListener {

	private static final String TAG = FriendFragment.class.getSimpleName();
	/** View of FriendFind */
	ListView listView;
	/** View of all */
	private View rootView = null;

	private XListView xListView = null;

	private UserListAdapter cityHelper = null;

	private int loadCount = 0;

	private Map<String, TextView> textViews = new HashMap<String, TextView>();
	WebSocketClient imageLoader;
	List items;
	List friends = new ArrayList();
	Timer timer;
	ListViewAdapter adapter;
	private UserListReceiver receiver;
	private boolean loaded = false;
	JSONArray userArray = new JSONArray();

	
	private List<String> stringList;
	private List<List<MessageBean>> messageGroups;
	private List<List<Integer>> iconGroups;
	MyProgressDialog progressDialog;

	/** List update handler */
	Handler handler = new FriendListHandler(this);

	/** Dismisses and releases the progress dialog. */
	static void stopProgressDialog(FriendFragment fragment) {
		// Nulling the field lets both the receiver and the timeout call this without dismissing
		// twice, and lets onCreateView build a new dialog the next time.
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.message_fragment_chat, null);
		EditText searchInput = (EditText) rootView.findViewById(R.id.text);
		searchInput.setOnClickListener(new FriendSearchClickListener(this));
		Intent intent = new Intent();
		intent.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		// The body is {"type":"userlist","siteuid":"<uid>"}; the answer comes back as a
		// "user_list" broadcast with a "data" array, handled by UserListReceiver.
		intent.putExtra("messagecontent","{\"type\":"+ "\"userlist"+"\",\"siteuid\":\""+ApiClient.getInstance().getUid()+"\"}");
		
		getActivity().sendBroadcast(intent);
		
		 // A dialog and timer are made only when none is held; any earlier timer is cancelled
		 // first so its pending timeout cannot close the new dialog.
		 if (progressDialog == null) {
	            progressDialog = MyProgressDialog.createDialog(getActivity());
	           if(timer!=null){
	        	   timer.cancel();
	           }
	           timer = new Timer();
	            TimerTask timerTask = new DialogTimeoutTask(this);
	            // After 5000 ms DialogTimeoutTask posts to the handler, which dismisses the dialog
	            // even if no list has arrived.
	            timer.schedule(timerTask, 5000);
	        }
         progressDialog.show();
         
		// Registered on the activity, so it must be unregistered in onDestroyView;
		// "loginsuccessful" makes it resend the request.
		receiver = new UserListReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("user_list");
		intentFilter.addAction("loginsuccessful");
		getActivity().registerReceiver(receiver, intentFilter);
		listView = (ListView)rootView.findViewById(R.id.peoplelistView);
		
		
		messageGroups = new ArrayList<List<MessageBean>>();
		stringList = new ArrayList<String>();
		// 准备图标数据
		List<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.testportrait);
		icons.add(R.drawable.testportrait);
		icons.add(R.drawable.testportrait);
		iconGroups = new ArrayList<List<Integer>>();
		iconGroups.add(icons);
		iconGroups.add(icons);
		iconGroups.add(icons);
		// 为ListView设置点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The name and uid are read back from the row view itself: the user_name text and
				// the tag UserListReceiver set to the siteuid. Any exception while building the
				// intent is swallowed and the tap does nothing.
				try {
					Intent intent = new Intent(getActivity(), TalkActitivity.class);

					TextView userName = (TextView) view
							.findViewById(R.id.user_name);
					Bundle bundle = new Bundle();

					bundle.putString("inditel", (String) userName.getText());
					bundle.putString("user_name", (String) userName.getText());
					bundle.putString("from_uid", (String) view.getTag());

					intent.putExtras(bundle);
					startActivity(intent);

				} catch (Exception e) {

				}

			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
	
		// receiver is null only if onCreateView never ran; the check avoids unregistering a
		// receiver that was never registered.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {

	}

	@Override
	public void onRefresh() {
		// Only posts a delayed message; FriendListHandler treats every message alike and just
		// closes the progress dialog after 3.1 s.
		handler.sendEmptyMessageDelayed(4097, 3100L);
	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(4098, 3100L);
	}

	/** Asks the chat server for my friends (the users I follow). */
	void requestFriends() {
		// Same body as the request in onCreateView; the receiver calls this when a
		// "loginsuccessful" broadcast arrives.
		Intent intent = new Intent("cn.selbelor.bhrw.app.SENDMESSAGE");
		intent.putExtra("messagecontent", "{\"type\":\"userlist\",\"siteuid\":\""
				+ ApiClient.getInstance().getUid() + "\"}");
		getActivity().sendBroadcast(intent);
	}

	static class FriendListHandler extends Handler {
		final FriendFragment fragment;

		FriendListHandler(FriendFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what is ignored: the timeout's 0 and the 4097/4098 messages all just close the
			// dialog.
			stopProgressDialog(fragment);
		}
	}

	/** The friends ("user_list"): one row each, tagged with the friend's uid. */
	static class UserListReceiver extends BroadcastReceiver {
		final FriendFragment fragment;

		UserListReceiver(FriendFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("loginsuccessful".equals(intent.getAction())) {
				fragment.requestFriends();
				return;
			}
			// A body that is not a JSON object with a "data" array leaves the old list and the
			// open dialog as they are.
			try {
				fragment.userArray = new JSONObject(intent.getStringExtra("messagecontent")).getJSONArray("data");
			} catch (Exception e) {
				return;
			}
			// Each reply replaces items and sets a new adapter, so rows never pile up across
			// replies.
			fragment.items = new ArrayList();
			for (int i = 0; i < fragment.userArray.length(); i++) {
				JSONObject user = fragment.userArray.optJSONObject(i);
				View row = LayoutInflater.from(context).inflate(R.layout.chat_user_item, null);
				try {
					((ImageViewWithCache) row.findViewById(R.id.user_avatar)).setImageUrl(new URL(user.optString("avatar")));
				} catch (Exception e) {
				}
				((TextView) row.findViewById(R.id.user_name)).setText(user.optString("name"));
				((TextView) row.findViewById(R.id.last_msg)).setText(user.optString("msg"));
				row.findViewById(R.id.unread_num).setVisibility(View.GONE);
				// The tag carries the siteuid that the row click listener in onCreateView sends as
				// from_uid.
				row.setTag(user.optString("siteuid"));
				fragment.items.add(row);
			}
			fragment.listView.setAdapter(new ListViewAdapter(fragment.items));
			// Cancelling the timer drops the pending timeout, since the dialog is closed here
			// directly.
			if (fragment.timer != null)
				fragment.timer.cancel();
			stopProgressDialog(fragment);
		}
	}

	/** Closes the progress dialog when no list has come within its time. */
	static class DialogTimeoutTask extends TimerTask {
		final FriendFragment fragment;

		DialogTimeoutTask(FriendFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts to the handler; the dialog
			// is dismissed on the handler's thread, as Android requires for UI work.
			fragment.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * The "activity" extra names the caller; FriendSearchActivity forwards it unchanged to
	 * FriendSearchResultActivity.
	 */
	static class FriendSearchClickListener implements View.OnClickListener {
		final FriendFragment fragment;

		FriendSearchClickListener(FriendFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			Intent intent = new Intent(fragment.getActivity(), FriendSearchActivity.class);
			intent.putExtra("activity", "FriendFragment");
			fragment.startActivity(intent);
		}
	}
}

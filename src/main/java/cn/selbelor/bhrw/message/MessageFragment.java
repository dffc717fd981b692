/*
 * Shows the user's recent conversations and switches the message area between chats, friends and
 * notifications. onCreateView sets up the host BaseActivity's title bar with back, add and a
 * RadioGroup of tabs, registers ChatReceiver2 for "checkopen" and "chat_list", and broadcasts a
 * "lastchat" request. Each "chat_list" reply rebuilds the row views into messages, the adapter's
 * list, keeps the JSON objects in chatList at the same indexes and maps each uid to its
 * unread-count view in textViews. A tap opens TalkActitivity and hides that row's count; a tab
 * change detaches the three tagged fragments and attaches or creates the chosen one.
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
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.city.CityFragment;
import cn.selbelor.bhrw.city.CitySearchActivity;
import cn.selbelor.bhrw.city.UserListAdapter;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.widget.ImageViewWithCache;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements OnClickListener,
		OnCheckedChangeListener, XListViewListener {

	private static final String TAG = MessageFragment.class.getSimpleName();
	FragmentTransaction transaction;
	private FriendFragment friendFragment;
	private MessageFragment chatFragment;
	private NotificationFragment notificationFragment;
	Context context;
	/** View of all */
	private View rootView = null;

	private XListView xListView = null;

	private ListView listView;
	ListViewAdapter adapter;

	private UserListAdapter cityHelper = null;
	MyProgressDialog progressDialog;
	CityFragment cityFragment;

	WebSocketClient imageLoader;
	Map<String, TextView> textViews = new HashMap<String, TextView>();
	List chatList;
	List messages = new ArrayList();
	private int count = 0;
	private ChatReceiver2 receiver;

	Handler handler = new MessageListHandler(this);
	String status;

	/** Dismisses and releases the progress dialog. */
	static void stopProgressDialog(MessageFragment fragment) {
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
		// The casts below require the host to be a BaseActivity; any other host throws
		// ClassCastException.
		context = getActivity();
		((BaseActivity) getActivity()).clearLeftBtn();
		((BaseActivity) getActivity()).clearRightBtn();

		((BaseActivity) getActivity()).setLeftIcon(R.drawable.back);
		((BaseActivity) getActivity()).setRightIcon(R.drawable.chat_add);
		((BaseActivity) getActivity())
				.setLeftBtnClickedListener(new MessageBackListener(this));
		((BaseActivity) getActivity())
				.setRightBtnClickedListener(new MessageAddListener(this));
		// The tab group lives in the host's title bar, not in this layout, and this fragment is
		// its listener, so tab changes arrive in onCheckedChanged.
		RadioGroup cityGroup = (RadioGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.subwaycityswitch, null);
		((BaseActivity) getActivity()).setCenterCustomView(cityGroup);
		cityGroup.setOnCheckedChangeListener(this);
		rootView = inflater.inflate(R.layout.message_fragment_message, null);
		EditText searchInput = (EditText) rootView.findViewById(R.id.text);
		receiver = new ChatReceiver2(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("checkopen");
		intentFilter.addAction("chat_list");
		// Registered before the request below is sent, so it is already listening when the reply
		// comes; unregistered in onDestroyView.
		context.registerReceiver(receiver, intentFilter);
		searchInput.setOnClickListener(new MessageSearchClickListener(this));
		listView = (ListView) rootView.findViewById(R.id.web_share_list);

		listView.setOnItemClickListener(new ChatItemClickListener(this));
		Intent intent = new Intent();
		intent.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		// Body {"type":"lastchat"}; the answer arrives as a "chat_list" broadcast.
		intent.putExtra("messagecontent", "{\"type\":" + "\"lastchat" + "\"}");
		getActivity().sendBroadcast(intent);

		// messages is cleared and refilled in place by the receiver, never reassigned, since this
		// adapter was given that list.
		adapter = new ListViewAdapter(messages);
		listView.setAdapter(adapter);

		return rootView;
	}

	Html.ImageGetter imageGetter = new ChatImageGetter(this);

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so a recreated view does not leave a second
		// receiver behind.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// All three tagged fragments are detached first, then only the chosen one is attached, or
		// created with replace when the manager has none under that tag. Example: picking friend
		// with no "friend" fragment detaches "message" and adds a new FriendFragment tagged
		// "friend" in homeSpaceView.
		transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();

		friendFragment = (FriendFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("friend");
		if (friendFragment != null) {
			transaction.detach(friendFragment);
		}
		chatFragment = (MessageFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("message");
		if (chatFragment != null) {
			transaction.detach(chatFragment);
		}
		notificationFragment = (NotificationFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("notification");
		if (notificationFragment != null) {
			transaction.detach(notificationFragment);
		}
		switch (checkedId) {

		case R.id.message:

			if (chatFragment != null) {
				transaction.attach(chatFragment);
			} else {
				chatFragment = new MessageFragment();
				transaction.replace(R.id.homeSpaceView, chatFragment, "message");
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
		case R.id.notification:
			if (notificationFragment != null) {
				transaction.attach(notificationFragment);
			} else {
				notificationFragment = new NotificationFragment();
				transaction.replace(R.id.homeSpaceView, notificationFragment,
						"notification");
			}
			transaction.commit();
			break;

		// An id matching none of the three tabs never commits the transaction, so the detaches
		// above do not take effect.
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Posts 4097 after 3.1 s; MessageListHandler ignores what and only closes the progress
		// dialog.
		handler.sendEmptyMessageDelayed(4097, 3100L);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View arg0) {

	}

	/** Asks the chat server for the recent conversations. */
	void requestChats() {
		// Same request as onCreateView sends; the receiver calls this when a "checkopen" broadcast
		// arrives.
		Intent intent = new Intent("cn.selbelor.bhrw.app.SENDMESSAGE");
		intent.putExtra("messagecontent", "{\"type\":\"lastchat\"}");
		getActivity().sendBroadcast(intent);
	}

	static class MessageListHandler extends Handler {
		final MessageFragment fragment;

		MessageListHandler(MessageFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog(fragment);
		}
	}

	/** The recent conversations ("chat_list"): one row each, newest first, with the unread count. */
	static class ChatReceiver2 extends BroadcastReceiver {
		final MessageFragment fragment;

		ChatReceiver2(MessageFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("checkopen".equals(intent.getAction())) {
				fragment.requestChats();
				return;
			}
			JSONArray list;
			try {
				// A reply that is not a JSON object with a "data" array is ignored, keeping the
				// current rows.
				list = new JSONObject(intent.getStringExtra("messagecontent")).getJSONArray("data");
			} catch (Exception e) {
				return;
			}
			// chatList, messages and textViews are rebuilt together so row i, chatList.get(i) and
			// the uid's count view stay in step.
			fragment.chatList = new ArrayList();
			fragment.messages.clear();
			fragment.textViews.clear();
			for (int i = 0; i < list.length(); i++) {
				JSONObject chat = list.optJSONObject(i);
				View row = LayoutInflater.from(context).inflate(R.layout.chat_user_item, null);
				try {
					((ImageViewWithCache) row.findViewById(R.id.user_avatar)).setImageUrl(new URL(chat.optString("avatar")));
				} catch (Exception e) {
				}
				((TextView) row.findViewById(R.id.user_name)).setText(chat.optString("name"));
				// A message containing an image tag shows the social_picture_text string instead;
				// other text goes through Html.fromHtml, so its markup is rendered rather than
				// shown raw.
				String msg = chat.optString("msg");
				((TextView) row.findViewById(R.id.last_msg)).setText(msg.contains("<img src=")
						? context.getString(R.string.social_picture_text) : Html.fromHtml(msg));
				((TextView) row.findViewById(R.id.last_time)).setText(chat.optString("lasttimes"));
				TextView num = (TextView) row.findViewById(R.id.unread_num);
				num.setText(chat.optString("num"));
				// The badge hides only when num is exactly "0"; a missing num gives "" from
				// optString and leaves an empty badge visible.
				num.setVisibility("0".equals(chat.optString("num")) ? View.GONE : View.VISIBLE);
				// Keyed by "uid", while the chat is opened with "siteuid"; with a duplicate uid
				// only the last row's view is kept.
				fragment.textViews.put(chat.optString("uid"), num);
				fragment.chatList.add(chat);
				fragment.messages.add(row);
			}
			fragment.adapter.notifyDataSetChanged();
			stopProgressDialog(fragment);
		}
	}

	/** Opens the conversation of the row and clears its unread count. */
	static class ChatItemClickListener implements AdapterView.OnItemClickListener {
		final MessageFragment fragment;

		ChatItemClickListener(MessageFragment fragment) {
			this.fragment = fragment;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject chat = (JSONObject) fragment.chatList.get(position);
			Intent intent = new Intent(fragment.getActivity(), TalkActitivity.class);
			intent.putExtra("from_uid", chat.optString("siteuid"));
			intent.putExtra("user_img", chat.optString("avatar"));
			intent.putExtra("user_name", chat.optString("name"));
			// Finds the badge under the same "uid" key the receiver stored and hides it before the
			// chat opens.
			fragment.textViews.get(chat.optString("uid")).setVisibility(View.GONE);
			fragment.startActivity(intent);
		}
	}

	static class MessageSearchClickListener implements OnClickListener {
		final MessageFragment fragment;

		MessageSearchClickListener(MessageFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			Intent intent = new Intent(fragment.getActivity(), FriendSearchActivity.class);
			// Tells the search screen it came from the message tab; the value is forwarded to the
			// result screen.
			intent.putExtra("activity", "MessageFragment");
			fragment.startActivity(intent);
		}
	}

	static class MessageBackListener implements OnClickListener {
		final MessageFragment fragment;

		MessageBackListener(MessageFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.getActivity().finish();
		}
	}

	/** A new conversation starts from finding a patient. */
	static class MessageAddListener implements OnClickListener {
		final MessageFragment fragment;

		MessageAddListener(MessageFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(), CitySearchActivity.class));
		}
	}
}

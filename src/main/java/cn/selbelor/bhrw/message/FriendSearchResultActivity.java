/*
 * Shows the users whose name matches a keyword and opens a chat with the one tapped. onCreate
 * broadcasts a userlist request with the keyword as "uname" and registers SearchResultReceiver.
 * Each "user_list" reply refills two parallel lists, results with the row views and friends with
 * the JSON objects, then posts to SearchResultHandler, which redraws and toasts when nothing
 * matched. A "loginsuccessful" broadcast makes the receiver send the same request again.
 */
package cn.selbelor.bhrw.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.city.UserListAdapter;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.SessionHelper;
import cn.selbelor.bhrw.widget.ImageViewWithCache;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSearchResultActivity extends BaseActivity {

	private ListView resultList;
	ListViewAdapter adapter;

	private UserListAdapter cityHelper = null;
	List friends = new ArrayList();
	List results = new ArrayList();
	WebSocketClient imageLoader;
	Context context;
	MyProgressDialog progressDialog;
	Handler handler = new SearchResultHandler(this);
	private SearchResultReceiver receiver;
	
	String keyword;
	String activityName;

	/** Dismisses and releases the progress dialog. */
	static void stopProgressDialog(FriendSearchResultActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		context = this;
		Bundle bundle = getIntent().getExtras();
		// keyword is kept in a field so the receiver can repeat the request after a login.
		keyword = bundle.getString("keyword");
		activityName = bundle.getString("activity");
		setCenterTitle("好友搜索结果");
		setLeftIcon(R.drawable.ic_back);

		setLeftBtnClickedListener(new SearchResultBackListener(this));

		resultList = (ListView) findViewById(R.id.searchresultlist);

		// results is only ever cleared and refilled, never reassigned, because this adapter was
		// given that list.
		adapter = new ListViewAdapter(results);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new SearchResultItemClickListener(this));

		imageLoader = SessionHelper.getClient();

		Intent intent = new Intent();
		intent.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		// JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes in the
		// keyword, so the JSON stays well formed.
		intent.putExtra("messagecontent",
				"{\"type\":" + "\"userlist" + "\",\"uname\":"
						+ JSONObject.quote(keyword) + "}");
		sendBroadcast(intent);
		receiver = new SearchResultReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("user_list");
		intentFilter.addAction("loginsuccessful");
		context.registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		
		// Pairs with the registration at the end of onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	
	/** Shows the rows the receiver built; an empty result says so. */
	static class SearchResultHandler extends Handler {
		final FriendSearchResultActivity activity;

		SearchResultHandler(FriendSearchResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message is treated alike: redraw, drop the dialog if one is held, and toast
			// social_no_result when the reply held no users.
			activity.adapter.notifyDataSetChanged();
			stopProgressDialog(activity);
			if (activity.results.size() == 0)
				Toast.makeText(activity, R.string.social_no_result, Toast.LENGTH_SHORT).show();
		}
	}

	/** The users whose name holds the keyword ("user_list"); asked again once logged in. */
	static class SearchResultReceiver extends BroadcastReceiver {
		final FriendSearchResultActivity activity;

		SearchResultReceiver(FriendSearchResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("loginsuccessful".equals(intent.getAction())) {
				Intent again = new Intent("cn.selbelor.bhrw.app.SENDMESSAGE");
				again.putExtra("messagecontent", "{\"type\":\"userlist\",\"uname\":"
						+ JSONObject.quote(activity.keyword) + "}");
				activity.sendBroadcast(again);
				return;
			}
			JSONArray users;
			try {
				// A reply that is not a JSON object with a "data" array is ignored, leaving the
				// previous results shown.
				users = new JSONObject(intent.getStringExtra("messagecontent")).getJSONArray("data");
			} catch (Exception e) {
				return;
			}
			// Both lists are cleared and filled in the same order, so friends.get(i) is the user
			// behind row i; the click listener relies on that.
			activity.results.clear();
			activity.friends.clear();
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.optJSONObject(i);
				View row = LayoutInflater.from(activity).inflate(R.layout.chat_user_item, null);
				try {
					((ImageViewWithCache) row.findViewById(R.id.user_avatar)).setImageUrl(new URL(user.optString("avatar")));
				} catch (Exception e) {
				}
				((TextView) row.findViewById(R.id.user_name)).setText(user.optString("name"));
				((TextView) row.findViewById(R.id.last_msg)).setText(user.optString("msg"));
				row.findViewById(R.id.unread_num).setVisibility(View.GONE);
				activity.friends.add(user);
				activity.results.add(row);
			}
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** Opens the conversation with the tapped user. */
	static class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
		final FriendSearchResultActivity activity;

		SearchResultItemClickListener(FriendSearchResultActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes friends directly, which holds because friends and results line up
			// one to one.
			JSONObject user = (JSONObject) activity.friends.get(position);
			Intent intent = new Intent(activity, TalkActitivity.class);
			intent.putExtra("from_uid", user.optString("siteuid"));
			intent.putExtra("user_img", user.optString("avatar"));
			intent.putExtra("user_name", user.optString("name"));
			activity.startActivity(intent);
		}
	}

	static class SearchResultBackListener implements View.OnClickListener {
		final FriendSearchResultActivity activity;

		SearchResultBackListener(FriendSearchResultActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}

/*
 * Full-screen list of the user's notifications, each opening its thread. onCreate shows a progress
 * dialog and asks ApiClient for the notifications. NotificationCallback keeps the "data" array in
 * jsonArray and posts what=1 on success or 0 otherwise to NotificationHandler, which closes the
 * dialog and either toasts a load failure or rebuilds one row per notification into items, the
 * adapter's list. Taps index jsonArray by position, so rows and array entries must stay in the
 * same order.
 */
package cn.selbelor.bhrw.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificaitonActivity extends BaseActivity {
	ImageView backButton;

	private ListView listView;
	List notifications;
	List items = new ArrayList();
	ListViewAdapter adapter;
	Context context;
	DisplayImageOptions options;
	ImageLoader instance;
	MyProgressDialog progressDialog;
	Handler handler = new NotificationHandler(this);
	JSONArray jsonArray;

	/** Dismisses and releases the progress dialog. */
	static void stopProgressDialog(NotificaitonActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		listView = (ListView) findViewById(R.id.web_share_list);
		context = this;
		// Display options and the loader are fetched once and reused for every avatar.
		options = ConfigHolder.getDisplayOptions();
		instance = ImageLoader.getInstance();
		setCenterTitle("消息");
		adapter = new ListViewAdapter(items);
		listView.setAdapter(adapter);
		// The field is null in a new activity; stopProgressDialog clears it again when the reply
		// is handled.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);

		}
		progressDialog.show();
		listView.setOnItemClickListener(new NotificationItemClickListener(this));
		
		setLeftIcon(R.drawable.back);

		setLeftBtnClickedListener(new NotificationBackListener(this));
		// The callback only stores data and posts a message; all view work happens in
		// NotificationHandler.
		ApiClient.getInstance().requestNotifications(new NotificationCallback(this));
	
	}

	/** Builds a row for each notification: who, what, the reply, when. */
	static class NotificationHandler extends Handler {
		final NotificaitonActivity activity;

		NotificationHandler(NotificaitonActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog(activity);
			// what is 1 only after a full parse in NotificationCallback; anything else means a bad
			// status, a code other than 1 or unparsable JSON.
			if (msg.what != 1) {
				Toast.makeText(activity, R.string.social_load_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			activity.items.clear();
			for (int i = 0; i < activity.jsonArray.length(); i++) {
				JSONObject notice = activity.jsonArray.optJSONObject(i);
				View row = LayoutInflater.from(activity).inflate(R.layout.notification_item, null);
				String avatar = notice.optString("userimg");
				// An empty userimg leaves the avatar view as the layout draws it.
				if (avatar.length() > 0)
					activity.instance.displayImage(avatar, (android.widget.ImageView) row.findViewById(R.id.notice_avatar), activity.options);
				((TextView) row.findViewById(R.id.notice_title)).setText(notice.optString("title"));
				// content is an optional nested object; without it the text line is blank.
				JSONObject content = notice.optJSONObject("content");
				((TextView) row.findViewById(R.id.notice_content)).setText(content == null ? "" : content.optString("con"));
				((TextView) row.findViewById(R.id.notice_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(new Date(notice.optLong("ctime") * 1000L)));
				activity.items.add(row);
			}
			// notifications now refers to the same list as items, not a copy.
			activity.notifications = activity.items;
			activity.adapter.notifyDataSetChanged();
		}
	}

	static class NotificationCallback implements ResponseCallback {
		final NotificaitonActivity activity;

		NotificationCallback(NotificaitonActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			try {
				JSONObject json = new JSONObject(body);
				// Both the HTTP status and the body's code must be good; any exception, such as a
				// missing "data" array, falls through to the failure message.
				if (status == ApiClient.STATUS_OK && json.optInt("code") == 1) {
					activity.jsonArray = json.getJSONArray("data");
					activity.handler.sendEmptyMessage(1);
					return;
				}
			} catch (Exception e) {
			}
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** Opens the thread the notification is about. */
	static class NotificationItemClickListener implements AdapterView.OnItemClickListener {
		final NotificaitonActivity activity;

		NotificationItemClickListener(NotificaitonActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position maps straight into jsonArray because the handler built exactly one row per
			// array entry, in order.
			JSONObject notice = activity.jsonArray.optJSONObject(position);
			Intent intent = new Intent(activity, ShowThreadPageActivity.class);
			intent.putExtra("thread_id", notice.optInt("post_id"));
			intent.putExtra("weiba_id", notice.optInt("weiba_id"));
			intent.putExtra("reply_count", notice.optInt("reply_count"));
			activity.startActivity(intent);
		}
	}

	static class NotificationBackListener implements View.OnClickListener {
		final NotificaitonActivity activity;

		NotificationBackListener(NotificaitonActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}

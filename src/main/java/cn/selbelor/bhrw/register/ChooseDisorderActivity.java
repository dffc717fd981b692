/*
 * Shows the community list as a tappable list in which the user marks up to three entries, then
 * either submits them or skips the choice. onCreate reads status and uid from the launching
 * intent, attaches DisorderAdapter to an empty array and requests the communities.
 * DisorderInitCallback swaps in the reply's data, and DisorderHandler then refreshes the list or
 * shows a network toast. Submit or skip goes to the server with uid, and a reply accepted by
 * RegisterActivity.replyData opens SetHeadFinishActivity with the same status and uid. Back is
 * blocked here, so the screen is left through one of the two buttons.
 */
package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.cookie.Cookie;

public class ChooseDisorderActivity extends Activity {
	DisorderAdapter adapter;
	/**
	 * Starts empty so the adapter reports zero rows until the fetch succeeds.
	 */
	JSONArray client=new JSONArray();

	private Intent intent;
	private ListView listView;
	private String pendingUid=null;
	String uid;
	/**
	 * Passed on from the launching intent to the next step unchanged; 0 when the extra is absent.
	 */
	int status=0;
	String label;
	int index;
	private TextView submitView;
	private TextView skipView;
	public static String sharedUid;
	/**
	 * Ticked list position mapped to that row's weiba_id; the adapter holds it to at most three
	 * entries.
	 */
	HashMap<Integer, Integer> counts=new HashMap<Integer, Integer>();
	Handler handler=new DisorderHandler(this);
	
	// Sends the chosen communities of this user to the server
	void submitChoice(String first, String second, String third){
		// Each argument is a community id as text or an empty string.
		ApiClient.getInstance().submitChoice(uid, first, second, third, new SubmitCallback(this));
	}
	
	// Tells the server that this user skipped the choice
	void skipChoice(){
		ApiClient.getInstance().skipChoice(uid, new SkipCallback(this));
	}
	
	@Override
	public void onBackPressed() {
		// Back only shows a reminder; the screen stays.
		Toast.makeText(this, "请选择您要关注的社区，并点下一步！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_disorder);
		
		intent=getIntent();
		status=intent.getIntExtra("status", 0);
		uid=intent.getStringExtra("uid");
		submitView=(TextView) findViewById(R.id.tv_submit);
		listView=(ListView) findViewById(R.id.disorder_list);
		skipView=(TextView) findViewById(R.id.tv_skip);
		adapter=new DisorderAdapter(this);
		listView.setAdapter(adapter);
		ApiClient.getInstance().fetchCommunities(new DisorderInitCallback(this));
		
		submitView.setOnClickListener(new SubmitClickListener(this));
		
		skipView.setOnClickListener(new SkipClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		// sharedUid is static and would otherwise outlive this screen.
		sharedUid=null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page record named for this screen and then the session, in the reverse order of
		// onResume.
		MobclickAgent.onPageEnd("ChooseDisorderActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseDisorderActivity");
		MobclickAgent.onResume(this);
	}

	/** The communities; a tap picks or drops one, up to three, kept in counts by position. */
	static class DisorderAdapter extends BaseAdapter {
		final ChooseDisorderActivity activity;

		DisorderAdapter(ChooseDisorderActivity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return activity.client.size();
		}

		public Object getItem(int position) {
			return activity.client.getJSONObject(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; everything below is rebound for the current
			// position, including a fresh click listener, so a reused view acts on its new row.
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.sicklabel, null);
			final JSONObject row = activity.client.getJSONObject(position);
			((TextView) convertView.findViewById(R.id.sicklabel_text)).setText(row.getString("weiba_name"));
			((ImageView) convertView.findViewById(R.id.sickcheck)).setVisibility(
					activity.counts.containsKey(position) ? View.VISIBLE : View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A tap unticks a chosen row, ticks a new one while fewer than three are
					// chosen, and otherwise only warns; e.g. with positions 0, 4 and 7 chosen,
					// tapping 2 leaves the map unchanged.
					if (activity.counts.containsKey(position))
						activity.counts.remove(position);
					else if (activity.counts.size() < 3)
						activity.counts.put(position, row.getInteger("weiba_id"));
					else
						Toast.makeText(activity, "最多选择3个社区", Toast.LENGTH_SHORT).show();
					// Redraws the visible rows so each check mark matches counts.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	static class DisorderInitCallback implements ResponseCallback {
		final ChooseDisorderActivity activity;

		DisorderInitCallback(ChooseDisorderActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				activity.handler.sendEmptyMessage(0);
				return;
			}
			// The array replaces the empty one; the adapter reads activity.client on each call, so
			// it shows the new rows after the refresh message.
			activity.client = json.getJSONArray("data");
			activity.handler.sendEmptyMessage(1);
		}
	}

	/** 1: the list arrived; 0: it did not. */
	static class DisorderHandler extends Handler {
		final ChooseDisorderActivity activity;

		DisorderHandler(ChooseDisorderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				activity.adapter.notifyDataSetChanged();
			else
				Toast.makeText(activity, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
		}
	}

	/** Sends the chosen ids in list order, "" for the ones not chosen. */
	static class SubmitClickListener implements View.OnClickListener {
		final ChooseDisorderActivity activity;

		SubmitClickListener(ChooseDisorderActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Nothing chosen: nothing is sent.
			if (activity.counts.isEmpty()) {
				Toast.makeText(activity, "请选择您要关注的社区，并点下一步！", Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> ids = new ArrayList<String>();
			// The TreeMap sorts by list position, so ids go out in on-screen order, not tap order;
			// e.g. tapping position 5 (id 40) and then 2 (id 17) sends "17", "40", "".
			for (Integer id : new TreeMap<Integer, Integer>(activity.counts).values())
				ids.add(String.valueOf(id));
			while (ids.size() < 3)
				ids.add("");
			activity.submitChoice(ids.get(0), ids.get(1), ids.get(2));
		}
	}

	static class SkipClickListener implements View.OnClickListener {
		final ChooseDisorderActivity activity;

		SkipClickListener(ChooseDisorderActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.skipChoice();
		}
	}

	/** Done: on to the avatar step of the same account or member. */
	static class SubmitCallback implements ResponseCallback {
		final ChooseDisorderActivity activity;

		SubmitCallback(ChooseDisorderActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// replyData has already shown a toast when it gives null, so the screen simply stays.
			if (RegisterActivity.replyData(activity, status, body) == null)
				return;
			activity.startActivity(new Intent(activity, SetHeadFinishActivity.class)
					.putExtra("status", activity.status).putExtra("fuid", activity.uid));
			activity.finish();
		}
	}

	/**
	 * Skipping leads to the same next step as submitting.
	 */
	static class SkipCallback extends SubmitCallback {
		SkipCallback(ChooseDisorderActivity activity) {
			super(activity);
		}
	}
}

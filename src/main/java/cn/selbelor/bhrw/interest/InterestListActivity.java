/*
 * Shows the user's interest groups as a list and opens a group's posts when a row is tapped.
 * onCreate and onResume each send the group request. The callback parses the response into
 * interestArray and builds one row view per group into interestList. It then posts a message to
 * handler, which tells the adapter the list changed. interestArray and interestList keep the same
 * order, so the click listener can read the tapped group from the array by its position.
 */
package cn.selbelor.bhrw.interest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.ConfigHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestListActivity extends BaseActivity{
	/**
	 * Wraps interestList, which holds ready-made row views rather than data; the list shows
	 * changes only after notifyDataSetChanged.
	 */
	ListViewAdapter adapter;
	List interestList = new ArrayList();
	Context context;
	 private ListView listView;
	 DisplayImageOptions dataManager;
	 ImageLoader imageLoader;
	 
	 /**
	  * Replaced whole by each successful response; the item click listener reads groups from it by
	  * position.
	  */
	 JSONArray interestArray;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_list); 
		setLeftIcon(R.drawable.title_reply);
		context=this;
		dataManager=ConfigHolder.getDisplayOptions();
		imageLoader=ImageLoader.getInstance();
		listView=(ListView)findViewById(R.id.list);
		adapter=new ListViewAdapter(interestList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AnswerRightClickListener(this));
		setCenterTitle("兴趣小组");
		setLeftBtnClickedListener(new AnswerVoiceClickListener(this));
        	// The user id is turned into a String by concatenating it with "", since the request
        	// takes a String.
        	ApiClient.getInstance().getInterestGroups(ApiClient.getInstance().getUid()+"", new AnswerRecordTask(this));
	}

    @Override
    protected void onResume() {
    	// Also runs on the first start, because onResume follows onCreate; both responses rebuild
    	// the list from scratch, so whichever arrives last is what is shown.
    	ApiClient.getInstance().getInterestGroups(ApiClient.getInstance().getUid()+"", new AnswerPlayClickListener(this));
       super.onResume();
	}
  
	/**
	 * Field initializers run before onCreate's body, so this handler exists before any request
	 * callback can post to it.
	 */
	Handler handler = new AnswerLeftClickListener(this);

	

	/** Opens a group's posts with its id, name and whether the user is in it ("1"). */
	static class AnswerRightClickListener implements AdapterView.OnItemClickListener {
		private final InterestListActivity activity;

		AnswerRightClickListener(InterestListActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is the array index, because rows were added in array order and the list
			// has no header.
			JSONObject group = activity.interestArray.optJSONObject(position);
			activity.startActivity(new Intent(activity, InterestcontentListActivity.class)
					.putExtra("weibaid", group.optString("group_id"))
					.putExtra("weibaname", group.optString("group_name"))
					.putExtra("status", group.optString("is_in_status")));
		}
	}

	/** The title bar's back button. */
	static class AnswerVoiceClickListener implements View.OnClickListener {
		private final InterestListActivity activity;

		AnswerVoiceClickListener(InterestListActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * The groups ({code, data:[{group_id, group_name, group_logo_small, is_in_status,
	 * thread_count}]}): each becomes a row, in place of those shown before.
	 */
	static class AnswerRecordTask implements ResponseCallback {
		final InterestListActivity activity;

		AnswerRecordTask(InterestListActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A non-OK response leaves the previous rows and array untouched.
			if (status != ApiClient.STATUS_OK) {
				return;
			}
			try {
				// A body that is not JSON or has no "data" array throws before the assignment, so
				// interestArray keeps its old value.
				activity.interestArray = new JSONObject(body).getJSONArray("data");
			} catch (JSONException e) {
				Log.e("InterestListActivity", "groups: " + body, e);
				return;
			}
			// Clearing only after parsing succeeds means a bad response never empties the list.
			activity.interestList.clear();
			for (int i = 0; i < activity.interestArray.length(); i++) {
				JSONObject group = activity.interestArray.optJSONObject(i);
				// Inflated with no parent, one fresh view per group.
				View row = LayoutInflater.from(activity).inflate(R.layout.interest_group_item, null);
				activity.imageLoader.displayImage(group.optString("group_logo_small"),
						(ImageView) row.findViewById(R.id.group_logo), activity.dataManager);
				((TextView) row.findViewById(R.id.group_name)).setText(group.optString("group_name"));
				((TextView) row.findViewById(R.id.group_info)).setText(activity.getString(
						R.string.interest_group_info, group.optInt("thread_count"))
						+ ("1".equals(group.optString("is_in_status")) ? activity.getString(R.string.interest_joined) : ""));
				activity.interestList.add(row);
			}
			// The adapter refresh goes through the handler; the handler ignores the message value
			// 0.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** The groups again when the screen comes back (joining may have changed). */
	static class AnswerPlayClickListener extends AnswerRecordTask {
		AnswerPlayClickListener(InterestListActivity activity) {
			super(activity);
		}
	}

	/** Shows the rows built. */
	static class AnswerLeftClickListener extends Handler {
		private final InterestListActivity activity;

		AnswerLeftClickListener(InterestListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}

package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;

/**
 * The "post" button of a screen that shows a board: it keeps the board and its thread classes
 * that the board page sends ("class_array"), and opens PostingActivity with them for a result.
 * It listens only while its screen is in front, so another screen's board is not taken.
 */
public class ClassArrayReceiver extends BroadcastReceiver implements View.OnClickListener {
	private final Activity activity;
	private int weibaId;
	private ArrayList<String> classArray;

	public ClassArrayReceiver(Activity activity) {
		this.activity = activity;
	}

	public void register() {
		activity.registerReceiver(this, new IntentFilter(MyCommunityFragment.ACTION_CLASS_ARRAY));
	}

	public void unregister() {
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		weibaId = intent.getIntExtra("weiba_id", 0);
		classArray = intent.getStringArrayListExtra("class_array");
	}

	public void onClick(View v) {
		if (!ApiClient.getInstance().isLoggedIn()) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		} else if (weibaId == 0) {
			Toast.makeText(activity, "社区加载中，请稍候", Toast.LENGTH_SHORT).show();
		} else {
			activity.startActivityForResult(new Intent(activity, PostingActivity.class)
					.putExtra("weiba_id", weibaId).putStringArrayListExtra("class_array", classArray), 1);
		}
	}
}

package cn.selbelor.bhrw.community;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

/**
 * Rows of boards: logo, name and counts; in mode 1 also a button that follows the board or stops
 * following it, and then tells the board pages ("cn.selbelor.bhrw.FOLLOW_CHANGE").
 */
class WeibaListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<ForumItem> items;
	private final int mode;

	WeibaListAdapter(Context context, ArrayList<ForumItem> items, String userId, int mode) {
		this.context = context;
		this.items = items;
		this.mode = mode;
	}

	/** The board of a row; a position outside the list throws IndexOutOfBoundsException. */
	ForumItem getForumItem(int position) {
		return items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.weiba_list_item, parent, false);
		final ForumItem item = items.get(position);
		ImageLoader.getInstance().displayImage(item.getAvatarUrl(), (ImageView) row.findViewById(R.id.weiba_logo));
		((TextView) row.findViewById(R.id.weiba_name)).setText(item.getName());
		((TextView) row.findViewById(R.id.weiba_count)).setText(
				"帖子 " + item.getPostCount() + "  关注 " + item.getFollowCount());
		Button follow = (Button) row.findViewById(R.id.weiba_follow_btn);
		follow.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		follow.setText(item.getFollowStatus() == 1 ? "已关注" : "+关注");
		follow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ApiClient.getInstance().isLoggedIn()) {
					context.startActivity(new Intent(context, LoginActivity.class));
					return;
				}
				final boolean on = item.getFollowStatus() != 1;
				ResponseCallback done = new ResponseCallback() {
					public void execute(int status, String body, List<Cookie> cookies) {
						if (status != ApiClient.STATUS_OK || JSON.parseObject(body).getIntValue("code") != 1) {
							Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
							return;
						}
						item.setFollowStatus(on ? 1 : 0);
						notifyDataSetChanged();
						Toast.makeText(context, on ? "已关注" : "已取消关注", Toast.LENGTH_SHORT).show();
						context.sendBroadcast(new Intent("cn.selbelor.bhrw.FOLLOW_CHANGE"));
					}
				};
				if (on) {
					ApiClient.getInstance().follow(item.weibaId, done);
				} else {
					ApiClient.getInstance().unfollow(item.weibaId, done);
				}
			}
		});
		return row;
	}
}

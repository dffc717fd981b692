package cn.selbelor.bhrw.city;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.ImageViewWithCache;
import cn.selbelor.bhrw.widget.XListView;

import java.net.URL;

/**
 * Rows of users (avatar, name, sex, age, place, distance) from the server's user lists. An item is
 * the user's uid, which the screens pass on to the user card.
 */
public class UserListAdapter extends BaseAdapter {
	private final Context context;
	private JSONArray users = new JSONArray();

	public UserListAdapter(Context context) {
		this.context = context;
	}

	/** The reply of a user list request (code 1), or null when it failed. */
	static JSONObject parsePage(int status, String body) {
		try {
			JSONObject reply = JSON.parseObject(body);
			return status == ApiClient.STATUS_OK && reply.getIntValue("code") == 1 ? reply : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows the page that msg carries (what: the page number, obj: the reply): page 1 takes the
	 * place of the rows, later pages add to them; load-more stays on while pages remain.
	 */
	void showPage(Message msg, JSONArray rows, XListView listView) {
		JSONObject reply = (JSONObject) msg.obj;
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		if (reply == null) {
			Toast.makeText(context, R.string.social_load_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		if (msg.what == 1)
			rows.clear();
		rows.addAll(reply.getJSONArray("data"));
		users = rows;
		notifyDataSetChanged();
		if (listView != null)
			listView.setPullLoadEnable(msg.what < reply.getIntValue("pagenum"));
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.getJSONObject(position).getString("uid");
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.user_list_item, null);
		JSONObject user = users.getJSONObject(position);
		((TextView) view.findViewById(R.id.user_name)).setText(user.getString("uname"));
		((TextView) view.findViewById(R.id.user_info)).setText(("1".equals(user.getString("sex")) ? "男" : "女")
				+ "  " + user.getIntValue("age") + "岁  " + user.getString("location"));
		((TextView) view.findViewById(R.id.user_distance)).setText(user.getString("distance") + "km");
		try {
			((ImageViewWithCache) view.findViewById(R.id.user_avatar)).setImageUrl(new URL(user.getString("avatar")));
		} catch (Exception e) {
		}
		return view;
	}
}

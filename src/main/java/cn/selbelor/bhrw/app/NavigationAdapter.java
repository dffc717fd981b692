package cn.selbelor.bhrw.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selbelor.bhrw.message.MessageActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.SelfActivity;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.setting.SettingActivity;
import cn.selbelor.bhrw.util.ApiClient;

/**
 * The rows of the navigation drawer: the user (the login while nobody is logged in), the message
 * centre and the settings. Each item is the screen its row opens.
 */
public class NavigationAdapter extends BaseAdapter {
	private final Context context;

	public NavigationAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return 3;
	}

	public Object getItem(int position) {
		if (position == 0)
			return ApiClient.getInstance().isLoggedIn() ? SelfActivity.class : LoginActivity.class;
		return position == 1 ? MessageActivity.class : SettingActivity.class;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView != null ? (TextView) convertView : new TextView(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(16);
		if (position == 0 && ApiClient.getInstance().isLoggedIn())
			row.setText(new UserSession(context).getName());
		else
			row.setText(position == 0 ? R.string.drawer_login
					: position == 1 ? R.string.drawer_messages : R.string.drawer_settings);
		return row;
	}
}

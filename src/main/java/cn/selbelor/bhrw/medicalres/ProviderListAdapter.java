package cn.selbelor.bhrw.medicalres;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;

/**
 * Rows of doctors, hospitals or medicines as the server's lists give them: the name, then the
 * hospital and department, the address or the maker.
 */
public class ProviderListAdapter extends BaseAdapter {
	private final Context context;
	private JSONArray items;

	public ProviderListAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
	}

	/** Shows the list, which the callers fill after building the adapter. */
	public void refresh(JSONArray items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Adds the rows of a page reply ({code:1,data:[..],pagenum}) to list; page 1 replaces them.
	 * Gives true while later pages remain.
	 */
	static boolean addPage(int status, String body, JSONArray list, int page) {
		JSONObject json = status == 1 ? JSON.parseObject(body) : null;
		if (json == null || json.getIntValue("code") != 1)
			return false;
		if (page == 1)
			list.clear();
		list.addAll(json.getJSONArray("data"));
		return page < json.getIntValue("pagenum");
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.medical_list_item, parent, false);
		JSONObject item = items.getJSONObject(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(item.getString("name"));
		String detail = item.containsKey("scqy") ? item.getString("scqy")
				: item.containsKey("keshi_name") ? item.getString("hospital_name") + " "
						+ item.getString("keshi_name") + " " + item.getString("zhicheng")
						: item.getString("level") + " " + item.getString("address");
		((TextView) convertView.findViewById(R.id.item_detail)).setText(detail);
		return convertView;
	}
}

package cn.selbelor.bhrw.self;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selbelor.bhrw.R;

import com.jsonlib.core.JsonArray;

/**
 * The rows of a medicine or doctor search: each shows the item's name beside an "add" icon.
 */
public class MedicalresAdapter extends BaseAdapter {
	private final Context context;
	private JsonArray items;

	public MedicalresAdapter(Context context, JsonArray items) {
		this.context = context;
		this.items = items;
	}

	/** Shows these rows instead. */
	public void refresh(JsonArray items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.getJsonObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_pick, null);
		((TextView) convertView.findViewById(R.id.itemTextView))
				.setText(items.getJsonObject(position).getString("name"));
		return convertView;
	}
}

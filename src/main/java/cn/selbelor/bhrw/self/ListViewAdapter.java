package cn.selbelor.bhrw.self;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over rows that the screen has already built: each item is the row's View. The list is
 * shared, so a screen changes it and then calls notifyDataSetChanged.
 */
public class ListViewAdapter extends BaseAdapter {
	private final List<?> views;

	public ListViewAdapter(List<?> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (View) views.get(position);
	}
}

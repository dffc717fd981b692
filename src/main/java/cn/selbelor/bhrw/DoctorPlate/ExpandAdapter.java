package cn.selbelor.bhrw.DoctorPlate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The topic filter: one group, titled by the current topic, whose children are the other topics. */
public class ExpandAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private List<ArrayList<TopicItem>> children = new ArrayList<ArrayList<TopicItem>>();
	private List<String> titles = new ArrayList<String>();

	public ExpandAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ArrayList<TopicItem>> children, List<String> titles) {
		this.children = children;
		this.titles = titles;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return titles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_expandable_list_item_1,
				titles.get(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_list_item_1,
				children.get(groupPosition).get(childPosition).getName());
	}

	private View text(View convertView, ViewGroup parent, int layout, String text) {
		TextView view = convertView != null ? (TextView) convertView
				: (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
		view.setText(text);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

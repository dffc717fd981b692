/*
 * Maps the fragment's two parallel lists onto an expandable list. Each group comes from sicklist,
 * and the children at the same index come from itemList. The adapter keeps no copy of either list
 * and reads the fragment's lists on every call. So the fragment must keep both lists the same
 * length and call notifyDataSetChanged after changing them. Group and child ids are their
 * positions.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.self.bean.Doctor;
import cn.selbelor.bhrw.self.bean.Hospital;
import cn.selbelor.bhrw.util.DateFormatUtil;

import java.util.Date;
import java.util.List;

class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	private Context context;
	final SelfFragment fragment;
	public MyExpandableListViewAdapter(SelfFragment fragment,Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
		
	}

	public Object getChild(int arg0, int arg1) {
		// Returns the Doctor at child arg1 of group arg0, read straight from the fragment's
		// itemList.
		return fragment.itemList.get(arg0).get(arg1);
		
	}

	public long getChildId(int arg0, int arg1) {
		// The id is the position within the group, so children of different groups share the same
		// ids.
		long childPosition= arg1;

		return childPosition;
	}


	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(this.context).inflate(R.layout.item_me,null);
		TextView registetime = (TextView) view.findViewById(R.id.registor_title);
		TextView registehospital = (TextView) view.findViewById(R.id.registor_hospital);
		TextView registedoctor = (TextView) view.findViewById(R.id.registordoader);
		TextView registeedepar = (TextView) view.findViewById(R.id.registor_department);

		
		// Fields are filled only when itemList has entries; otherwise the row keeps the layout's
		// default text.
		if(fragment.itemList.size()>0){
		Doctor item=	fragment.itemList.get(groupPosition).get(childPosition);
	 	
		// getCtime is treated as seconds and turned into the milliseconds Date expects, e.g.
		// 1500000000 becomes 1500000000000; the long literal keeps the product from overflowing
		// int.
		registetime.setText(DateFormatUtil.formatDate(new Date(item.getCtime()*1000L)));
		registehospital.setText(item.getHospital_name());
		registedoctor.setText(item.getDoctor_name());
		// Shows the comma-joined medicine names that SelfFragment.initsick stored on the Doctor.
		registeedepar.setText(item.getMedicineString());
		
		}
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		// Each inner list built by initsick holds one Doctor, so a loaded group reports 1 child.
		return (fragment.itemList.get(groupPosition)).size();
	}

	public Object getGroup(int arg0) {
		return fragment.sicklist.get(arg0);
	}

	//得到组条目的数目
	public int getGroupCount() {
		// The group count comes from sicklist, not itemList, so both lists must grow together, as
		// initsick does in each loop pass.
		return fragment.sicklist.size();
	}

	public long getGroupId(int groupPosition) {
		long recordgroupid = groupPosition;
		return recordgroupid;
	}

	//返回组标题条目
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.item_sick,null);
		// The holder is only stored as the tag and is not read back here, since every call
		// inflates a fresh row.
		GroupHolder holder = new GroupHolder(fragment);
		// 标题
		holder.txt = (TextView)view.findViewById(R.id.name);	
		// The bounds check comes before the cast; a position past the list leaves the name at its
		// layout default.
		if(fragment.sicklist.size()>groupPosition){
			// The cast relies on initsick adding only Hospital objects to sicklist.
			Hospital item=(Hospital) fragment.sicklist.get(groupPosition);
			holder.txt.setText(item.getWname());	
			view.setTag(holder);
		}

		// The expanded state picks the arrow drawable.
		if(isExpanded){
			((ImageView)view.findViewById(R.id.right)).setBackgroundResource(R.drawable.info_one_btnl);
		}
		else{
			((ImageView)view.findViewById(R.id.right)).setBackgroundResource(R.drawable.info_one_btnr);

		}
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Returning true lets child rows receive click callbacks.
		return true;
	}

}

/*
 * Holds one group row's views and the owning fragment; the adapter's getGroupView fills it and
 * attaches it to the row.
 */
package cn.selbelor.bhrw.self;

import android.widget.ImageView;
import android.widget.TextView;

//类似ViewHolder，适用于自定义ExpandableListView
class GroupHolder{
	public TextView txt;//组名
	public ImageView img;
	public TextView online;
	final SelfFragment fragment;
	
	GroupHolder(SelfFragment fragment){
		this.fragment=fragment;
	}
}

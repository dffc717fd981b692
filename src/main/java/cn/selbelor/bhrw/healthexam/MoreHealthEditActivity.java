package cn.selbelor.bhrw.healthexam;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the custom label list stored under "<userId>custom". The first five saved ids go to
 * gv_selected, and the rest go to gv_overflow.
 */
@SuppressWarnings("rawtypes")
public class MoreHealthEditActivity extends BaseActivity {
	private static final String TAG = MoreHealthEditActivity.class
			.getSimpleName();

	private ListViewAdapter allAdapter;
	private ListViewAdapter moreAdapter;
	private GridView gv_selected;
	ListViewAdapter mAdapterSelected;
	List firstGroupViews = new ArrayList();
	List secondGroupViews = new ArrayList();

	private GridView allGridA = null;
	private GridView allGridB = null;

	/**
	 * 自定义常用指标 已选指标
	 */
	List<View> selectedViews = new ArrayList<View>();
	List<View> overflowViews = new ArrayList<View>();
	private List<View> pendingViews=new ArrayList<View>();
	Context context;
	UserSession settings;
	String customIds;
	String[] customIdArray;
	private List selectedIds = new ArrayList();
	String savedIds="";
	ListViewAdapter mOverFlowAdapter;
	private GridView gv_overflow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterTitle("设置常用");
		setRightText("保存");
		setRightBtnClickedListener(new SaveClickListener(
				MoreHealthEditActivity.this));
		
		context =  MoreHealthEditActivity.this;
		settings   = new UserSession(context);
		customIds  = settings.getPreference(settings.getUserId()+"custom");
		customIdArray = customIds.split(",");
		// savedIds keeps the preference string as it was when the screen opened.
		savedIds=customIds;

		setContentView(R.layout.more_health_edit);
		gv_selected = (GridView) findViewById(R.id.gv_selected);
		mAdapterSelected = new ListViewAdapter(selectedViews);
		gv_selected.setAdapter(mAdapterSelected);
		
		gv_overflow = (GridView) findViewById(R.id.gv_overflow);
		mOverFlowAdapter = new ListViewAdapter(overflowViews);
		gv_overflow.setAdapter(mOverFlowAdapter);
		gv_overflow.setVisibility(View.VISIBLE);
		
		allGridA = (GridView) findViewById(R.id.health_grid_view_a);
		allGridB = (GridView) findViewById(R.id.health_grid_view_b);
		
		Resources res = getResources();
		final String[] healthy_subtitle = res
				.getStringArray(R.array.healthy_subtitle);
		final String[] healthy_subtitle2=res.getStringArray(R.array.healthy_subtitle_two);
		// An empty preference leaves both selected grids empty. The guard keeps
		// Integer.valueOf("") from throwing.
		if(!customIds.equals("")){
			// Fewer than five ids use SelectedItemClickListener. Five or more use
			// TopItemClickListener for the first five and overflow for the rest. For example,
			// "1,3,6,7,9,10" puts five ids on top and "10" in overflow.
			if(customIdArray.length<5){
				for (int i = 0;i<customIdArray.length;i++) {
					String id = customIdArray[i];
					selectedIds.add(id);
					View view=LayoutInflater.from(this).inflate(R.layout.more_top_gridview_item, null);
					ImageView image_label =(ImageView) view.findViewById(R.id.image_label);
					TextView txt_label=(TextView) view.findViewById(R.id.tv_label);
					image_label.setImageResource(ColorUtil.editIcons[Integer.valueOf(id)]);
					txt_label.setText(healthy_subtitle[Integer.valueOf(id)]);
					view.setTag(id);
					view.setOnClickListener(new SelectedItemClickListener(this));
					selectedViews.add(view);
					mAdapterSelected.notifyDataSetChanged();
				}
			}else{
				for (int i = 0;i<5;i++) {
					String id = customIdArray[i];
					selectedIds.add(id);
					View view=LayoutInflater.from(this).inflate(R.layout.more_top_gridview_item, null);
					ImageView image_label =(ImageView) view.findViewById(R.id.image_label);
					TextView txt_label=(TextView) view.findViewById(R.id.tv_label);
					image_label.setImageResource(ColorUtil.editIcons[Integer.valueOf(id)]);
					txt_label.setText(healthy_subtitle[Integer.valueOf(id)]);
					view.setTag(id);
					view.setOnClickListener(new TopItemClickListener(this));
					selectedViews.add(view);
					mAdapterSelected.notifyDataSetChanged();
				}
				for(int i=5;i<customIdArray.length;i++){
					String id = customIdArray[i];
					selectedIds.add(id);
					View view=LayoutInflater.from(this).inflate(R.layout.more_top_gridview_item, null);
					ImageView image_label =(ImageView) view.findViewById(R.id.image_label);
					TextView txt_label=(TextView) view.findViewById(R.id.tv_label);
					image_label.setImageResource(ColorUtil.editIcons[Integer.valueOf(id)]);
					txt_label.setText(healthy_subtitle[Integer.valueOf(id)]);
					view.setTag(id);
					view.setOnClickListener(new OverflowItemClickListener(this));
					overflowViews.add(view);
					mOverFlowAdapter.notifyDataSetChanged();
				}
			}
			
		}

		// Group one holds ids 0..4 and uses healthy_subtitle[i] directly.
		for (int i = 0; i < 5; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.more_gridview_item, null);

			ImageView image_label = (ImageView) view
					.findViewById(R.id.image_label);

			TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

			ImageView image_red = (ImageView) view
					.findViewById(R.id.image_add);

			image_label.setImageResource(ColorUtil.groupOneIcons[i]);
			tv_label.setText(healthy_subtitle[i]);
			if (selectedIds.contains(String.valueOf(i))) {
				image_red.setVisibility(View.INVISIBLE);
			}
			firstGroupViews.add(view);
			
		}
		// Group two ids are offset by 5, so healthy_subtitle2[2] is id 7. groupTwoIcons must be at
		// least as long as healthy_subtitle2.
		for (int i = 0; i < healthy_subtitle2.length; i++) {
			
			View view = LayoutInflater.from(this).inflate(
					R.layout.more_gridview_item, null);

			ImageView image_label = (ImageView) view
					.findViewById(R.id.image_label);

			TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

			ImageView image_red = (ImageView) view
					.findViewById(R.id.image_add);

			image_label.setImageResource(ColorUtil.groupTwoIcons[i]);
			tv_label.setText(healthy_subtitle2[i]);
			// The add marker is hidden for ids that are already selected.
			if (selectedIds.contains(String.valueOf(i+5))) {
				image_red.setVisibility(View.INVISIBLE);
			}
			secondGroupViews.add(view);
		}
		
		allAdapter = new ListViewAdapter(firstGroupViews);
		moreAdapter = new ListViewAdapter(secondGroupViews);
		allGridB.setAdapter(moreAdapter);
		allGridA.setAdapter(allAdapter);
		
		allGridB.setOnItemClickListener(new AllGridItemClickListener(this));
		allGridA.setOnItemClickListener(new OverflowGridItemClickListener(this));
		setLeftIcon(R.drawable.bt_back);
		setLeftBtnClickedListener(new BackClickListener(MoreHealthEditActivity.this));
	}
}

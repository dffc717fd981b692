/*
 * Lets the user choose and order the measures shown as shortcuts on the health home. selectedIds
 * holds the chosen ids as strings, loaded from the "<userId>custom" preference; the top grid shows
 * the first five and the overflow grid shows the rest. Two full grids list every measure, ids 0 to
 * 4 and ids 5 onward, with a "+" mark on each unchosen one. Tapping a full grid adds an id and
 * tapping a chosen item removes it, and each change goes through showSelection, which rebuilds
 * both chosen grids and the marks from selectedIds. The save button writes the ids back and closes
 * the screen.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class MoreHealthEditActivity extends BaseActivity {
	private static final String TAG = MoreHealthEditActivity.class
			.getSimpleName();

	private ListViewAdapter allAdapter;
	private ListViewAdapter moreAdapter;
	private GridView gv_selected;
	ListViewAdapter mAdapterSelected;
	/**
	 * Cells of the full grid for ids 0 to 4, in id order; showSelection finds a cell by its id
	 * through this list.
	 */
	List firstGroupViews = new ArrayList();
	/**
	 * Cells for ids 5 onward, where list index i is id i + 5.
	 */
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
	/**
	 * The chosen ids as strings in display order; this list, not the views, is what gets saved.
	 */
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
		// An empty preference splits into one empty string, so the guarded block below is skipped
		// and nothing starts selected.
		customIdArray = customIds.split(",");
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
		if(!customIds.equals("")){
			// Five ids at most go on top and the rest to overflow. For example, "1,3,6,7,9,10"
			// puts five ids on top and "10" in overflow.
			if(customIdArray.length<5){
				for (int i = 0;i<customIdArray.length;i++) {
					String id = customIdArray[i];
					selectedIds.add(id);
					View view=LayoutInflater.from(this).inflate(R.layout.more_top_gridview_item, null);
					ImageView image_label =(ImageView) view.findViewById(R.id.image_label);
					TextView txt_label=(TextView) view.findViewById(R.id.tv_label);
					image_label.setImageResource(ColorUtil.coloredImages[Integer.valueOf(id)]);
					txt_label.setText(healthy_subtitle[Integer.valueOf(id)]);
					// The tag equals the id string in selectedIds, which lets
					// SelectedItemClickListener remove the id by that tag.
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
					image_label.setImageResource(ColorUtil.coloredImages[Integer.valueOf(id)]);
					txt_label.setText(healthy_subtitle[Integer.valueOf(id)]);
					view.setTag(id);
					view.setOnClickListener(new SelectedItemClickListener(this));
					selectedViews.add(view);
					mAdapterSelected.notifyDataSetChanged();
				}
				for(int i=5;i<customIdArray.length;i++){
					String id = customIdArray[i];
					selectedIds.add(id);
					View view=LayoutInflater.from(this).inflate(R.layout.more_top_gridview_item, null);
					ImageView image_label =(ImageView) view.findViewById(R.id.image_label);
					TextView txt_label=(TextView) view.findViewById(R.id.tv_label);
					image_label.setImageResource(ColorUtil.coloredImages[Integer.valueOf(id)]);
					txt_label.setText(healthy_subtitle[Integer.valueOf(id)]);
					view.setTag(id);
					view.setOnClickListener(new SelectedItemClickListener(this));
					overflowViews.add(view);
					mOverFlowAdapter.notifyDataSetChanged();
				}
			}
			
		}

		// The first full grid always has five cells, ids 0 to 4; a cell's "+" is hidden when its
		// id is already chosen.
		for (int i = 0; i < 5; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.more_gridview_item, null);

			ImageView image_label = (ImageView) view
					.findViewById(R.id.image_label);

			TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

			ImageView image_red = (ImageView) view
					.findViewById(R.id.image_add);

			image_label.setImageResource(ColorUtil.coloredImages[i]);
			tv_label.setText(healthy_subtitle[i]);
			if (selectedIds.contains(String.valueOf(i))) {
				image_red.setVisibility(View.INVISIBLE);
			}
			firstGroupViews.add(view);
			
		}
		// Group two ids are offset by 5, so healthy_subtitle2[2] is id 7.
		for (int i = 0; i < healthy_subtitle2.length; i++) {
			
			View view = LayoutInflater.from(this).inflate(
					R.layout.more_gridview_item, null);

			ImageView image_label = (ImageView) view
					.findViewById(R.id.image_label);

			TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

			ImageView image_red = (ImageView) view
					.findViewById(R.id.image_add);

			image_label.setImageResource(ColorUtil.coloredImages[i + 5]);
			tv_label.setText(healthy_subtitle2[i]);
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
		// Grid B uses AllGridItemClickListener with offset 5 and grid A uses the base listener
		// with offset 0, so positions map to the same ids the cells display.
		allGridA.setOnItemClickListener(new OverflowGridItemClickListener(this));
		setLeftIcon(R.drawable.bt_back);
		setLeftBtnClickedListener(new BackClickListener(MoreHealthEditActivity.this));
	}

	/** Shows selectedIds again: five at most on top, the rest in overflow, and the "+" of the unchosen. */
	final void showSelection() {
		// Views are inflated anew on each call, since the old ones are cleared from the adapters'
		// lists below.
		String[] names = getResources().getStringArray(R.array.healthy_subtitle);
		selectedViews.clear();
		overflowViews.clear();
		// Ids fill the top grid until it holds five and then go to overflow, keeping their order;
		// with seven ids, the ids at positions 5 and 6 go to overflow.
		for (Object id : selectedIds) {
			View view = LayoutInflater.from(this).inflate(R.layout.more_top_gridview_item, null);
			((ImageView) view.findViewById(R.id.image_label)).setImageResource(ColorUtil.coloredImages[Integer.valueOf((String) id)]);
			((TextView) view.findViewById(R.id.tv_label)).setText(names[Integer.valueOf((String) id)]);
			view.setTag(id);
			view.setOnClickListener(new SelectedItemClickListener(this));
			(selectedViews.size() < 5 ? selectedViews : overflowViews).add(view);
		}
		for (int i = 0; i < names.length; i++) {
			// An index below 5 is a cell of the first grid, and the rest map to the second grid at
			// i - 5. This needs healthy_subtitle to have no more entries than the two grids hold
			// together.
			View cell = (View) (i < 5 ? firstGroupViews.get(i) : secondGroupViews.get(i - 5));
			cell.findViewById(R.id.image_add).setVisibility(selectedIds.contains(String.valueOf(i)) ? View.INVISIBLE : View.VISIBLE);
		}
		// All four adapters are notified because a change in selectedIds alters both chosen grids
		// and the "+" marks in both full grids.
		mAdapterSelected.notifyDataSetChanged();
		mOverFlowAdapter.notifyDataSetChanged();
		allAdapter.notifyDataSetChanged();
		moreAdapter.notifyDataSetChanged();
	}

	/** Saves the chosen ids, in order, as "a,b,c," under "<userId>custom". */
	static class SaveClickListener implements View.OnClickListener {
		private final MoreHealthEditActivity activity;

		SaveClickListener(MoreHealthEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			StringBuilder ids = new StringBuilder();
			for (Object id : activity.selectedIds)
				ids.append(id).append(',');
			activity.settings.saveSetting(activity.settings.getUserId() + "custom", ids.toString());
			// Finishes right after saving; the health home reads the preference again in onResume
			// after it was stopped.
			activity.finish();
		}
	}

	/** A chosen measure tapped: it leaves the selection, and the first overflow one moves up. */
	static class SelectedItemClickListener implements View.OnClickListener {
		private final MoreHealthEditActivity activity;

		SelectedItemClickListener(MoreHealthEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// getTag returns Object, so this calls List.remove(Object) and removes the matching id
			// string rather than an index.
			activity.selectedIds.remove(v.getTag());
			activity.showSelection();
		}
	}

	/** A cell of the all-measures grid of ids 0 to 4 tapped: that measure joins the selection. */
	static class OverflowGridItemClickListener implements AdapterView.OnItemClickListener {
		private final MoreHealthEditActivity activity;
		private final int offset;

		OverflowGridItemClickListener(MoreHealthEditActivity activity) {
			this(activity, 0);
		}

		OverflowGridItemClickListener(MoreHealthEditActivity activity, int offset) {
			this.activity = activity;
			this.offset = offset;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid position plus offset is the measure id; for example, position 4 in the grid
			// with offset 5 gives "9".
			String measure = String.valueOf(position + offset);
			// An id already chosen is ignored, so selectedIds gains no duplicates through this
			// path.
			if (!activity.selectedIds.contains(measure)) {
				activity.selectedIds.add(measure);
				activity.showSelection();
			}
		}
	}

	/** The same for the grid of ids 5 to 11. */
	static class AllGridItemClickListener extends OverflowGridItemClickListener {
		AllGridItemClickListener(MoreHealthEditActivity activity) {
			super(activity, 5);
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final MoreHealthEditActivity activity;

		BackClickListener(MoreHealthEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes without writing, so changes made since opening are discarded.
			activity.finish();
		}
	}
}

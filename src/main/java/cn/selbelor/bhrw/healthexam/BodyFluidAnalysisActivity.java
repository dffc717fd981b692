/*
 * Shows a user's body-fluid intake and output records in three tabs (a chart, suggestions and a
 * details list), with a second pair of buttons choosing per-record time mode or per-day date mode.
 * Checking a tab swaps a fragment into one container. The chosen mode lives in the static
 * displayMode, which DetailsFragment reads directly and which is passed to
 * BodyFluidTendencyFragment. accumulateBalances turns records sorted newest first into a net
 * intake-minus-output total per calendar day for both fragments' date mode.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DateFormatUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class BodyFluidAnalysisActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
	private static final String 	TAG = BodyFluidAnalysisActivity.class.getSimpleName();
	/**
	 * Passed to every fragment; onCreate replaces it with the "key_measure_type" extra, falling
	 * back to this same resource id.
	 */
	private int 						measureType = R.drawable.item_icon_blood_fluid_analysis;
	private RadioButton 				tendencyButton = null;
	private RadioButton 				suggestButton = null;
	private RadioButton 				detailsButton = null;
	private RadioButton 				timeModeButton = null;
	private RadioButton 				dateModeButton = null;
	/**
	 * Static, so it is shared by every instance; onCreate sets it back to time, the button it
	 * checks.
	 */
	public static  int 				displayMode = 1;//1表示为时间，0表示为日期
	/**
	 * Handed to the suggestion fragment as its type; nothing here changes it from 0.
	 */
	private int 						suggestType = 0;
	/**
	 * Created on the first check of the details tab and reused afterwards, so the mode buttons can
	 * refresh it while it is visible.
	 */
	DetailsFragment	detailsFragment = null;	
	/**
	 * Replaced by a new instance each time the tendency tab is checked, built with the current
	 * displayMode.
	 */
	BodyFluidTendencyFragment			tendencyFragment = null;
	
	/**
	 * Needs retList ordered by exam date newest first, as both callers query it, so that records
	 * of one day sit together. For each run, takes midnight of the first record's day, absorbs
	 * following records dated after it, and stores in minus out under "yyyy. MM. dd". Example:
	 * 18:00 in 500, 09:00 out 200, then the previous day's 20:00 in 300 gives 300 for each day. A
	 * null or empty list leaves balances unchanged, and a repeated day key overwrites rather than
	 * adds.
	 */
	public static void accumulateBalances(List<BodyFluid> retList, Map<String, Integer> balances)
	{
		if(retList != null && retList.size() > 0)
		{
			List<BodyFluid> dayList = new ArrayList<BodyFluid>();
			for(int i=0; i<retList.size(); i++)
			{
				BodyFluid f = retList.get(i);
				dayList.add(f);
				Date d = f.getExamDate();
				Date today = new Date(d.getTime());
				today.setMinutes(0);
				today.setHours(0);
				today.setSeconds(0);
				today.setTime(today.getTime());
				// The outer index advances with k, so the next outer pass starts after the last
				// record absorbed into this day.
				int k = i+1;
				while(k < retList.size())
				{
					BodyFluid g = retList.get(k);
					Date e = g.getExamDate();
					if(e.after(today))
					{
						dayList.add(g);
						++i;
					}
					else
					{
						break;
					}
					++k;
				}
				int totalIn = 0;
				int totalOut= 0;
				for(BodyFluid a: dayList)
				{
					totalIn += a.getInValue();
					totalOut += a.getOutValue();
				}
				// The list is reused for every day, so it must be emptied before the next run.
				dayList.clear();
				balances.put(DateFormatUtil.formatDate(f.getExamDate(), "yyyy. MM. dd"), totalIn - totalOut);
				
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Radio buttons also report being unchecked; only the newly checked one acts.
		if (isChecked) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			switch (buttonView.getId()) {
			case R.id.radioTendency:
				tendencyFragment = BodyFluidTendencyFragment.newInstance(measureType, displayMode);
				
				transaction.replace(R.id.layout_container,
						tendencyFragment);
				break;
			case R.id.radioSuggest:
				transaction.replace(R.id.layout_container,
						HealthAnalysisActivity.SuggestFragment.newInstance(measureType, suggestType));
				break;
			case R.id.radioDetails:
				if(detailsFragment == null)
				{
					detailsFragment = DetailsFragment.newInstance(measureType, displayMode);
				}
				transaction.replace(R.id.layout_container,detailsFragment);
				break;
			// The mode buttons only update the shared mode and redraw the visible fragment; the
			// transaction then commits with no change.
			case R.id.radioTimeMode:
				displayMode = 1;
				if(detailsFragment != null && detailsFragment.isVisible())
				{
					detailsFragment.refreshData();
				}
				if(tendencyFragment != null && tendencyFragment.isVisible())
				{
					tendencyFragment.switchChart(displayMode);
				}
				break;
			case R.id.radioDateMode:
				displayMode = 0;
				if(detailsFragment != null && detailsFragment.isVisible())
				{
					detailsFragment.refreshData();
				}
				if(tendencyFragment != null && tendencyFragment.isVisible())
				{
					tendencyFragment.switchChart(displayMode);
				}
				break;
			default:
				break;
			}
			transaction.commit();
		}	
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_analysis);
		
		Intent intent = getIntent();
		measureType = intent.getIntExtra("key_measure_type", R.drawable.item_icon_blood_fluid_analysis);

		tendencyButton = (RadioButton) findViewById(R.id.radioTendency);
		suggestButton = (RadioButton) findViewById(R.id.radioSuggest);
		detailsButton= (RadioButton) findViewById(R.id.radioDetails);
		timeModeButton = (RadioButton) findViewById(R.id.radioTimeMode);
		dateModeButton = (RadioButton) findViewById(R.id.radioDateMode);
		
		tendencyButton.setOnCheckedChangeListener(this);
		suggestButton.setOnCheckedChangeListener(this);
		detailsButton.setOnCheckedChangeListener(this);
		timeModeButton.setOnCheckedChangeListener(this);
		dateModeButton.setOnCheckedChangeListener(this);
		
		// Set before checking the buttons: with listeners attached, checking the tendency tab
		// fires onCheckedChanged, which builds the tendency fragment with this mode.
		displayMode = 1;
		tendencyButton.setChecked(true);
		// This also fires the time-mode case, but the commit is asynchronous, so the new tendency
		// fragment is not yet visible and no chart switch happens.
		timeModeButton.setChecked(true);
		
		enableBackButton();
		setCenterTitle(R.string.blood_fluids);
	}
	
	protected void onResume()
	{
		super.onResume();
	}

	public static class DetailsFragment extends Fragment
	{		
		View rootView = null;
		private ListView listView = null;
		List<String> items = new ArrayList<String>(); 
		public static DetailsFragment newInstance(int measureType, int recordState)
		{
			DetailsFragment fragment = new DetailsFragment();
			Bundle args = new Bundle();
			args.putInt("measure_type", measureType);
			args.putInt("record_state", recordState);
			fragment.setArguments(args);
			return fragment;
		}
		public DetailsFragment()
		{
		}
		/**
		 * Rebuilds the items list in place and notifies the adapter, which holds the same list.
		 * rootView and listView must already be set by onCreateView. Each item is "label$value",
		 * which FluidListAdapter splits on the dollar sign.
		 */
		public final void refreshData()
		{
			View headLayout = rootView.findViewById(R.id.layout_list_view_head);
			TextView lpText = (TextView) headLayout.findViewById(R.id.lp_header);
			TextView rpText = (TextView) headLayout.findViewById(R.id.rp_header);

			switch (BodyFluidAnalysisActivity.displayMode)
			{
			// Date mode gives one row per day across all of the user's records. The TreeMap orders
			// the "yyyy. MM. dd" keys as text, so the oldest day comes first, and the footer is
			// hidden.
			case 0://日期
				items.clear();
				lpText.setText("日期");
				rpText.setText("合计");
				lpText.setTextColor(getResources().getColor(R.color.lp));
				rpText.setTextColor(getResources().getColor(R.color.lp));
				QueryBuilder<BodyFluid> queryBuilder  = MyApplication.getDaoSession(getActivity()).getBodyFluidDao().queryBuilder();
				UserSession user = new UserSession(getActivity());
				String userId = user.getUserId();
				queryBuilder.where(BodyFluidDao.Properties.UserId.eq(userId));
				queryBuilder.orderDesc(BodyFluidDao.Properties.ExamDate);
				List<BodyFluid> retList = queryBuilder.list();
				for(BodyFluid fluid: retList)
				{
				}
				Map<String, Integer> balances = new TreeMap<String, Integer>();
				BodyFluidAnalysisActivity.accumulateBalances(retList, balances);
				Set<Entry<String, Integer>> entrys = balances.entrySet();
				for(Entry<String, Integer> entry: entrys)
				{
					String item = entry.getKey() + "$" +entry.getValue();
					items.add(item);
				}
				FluidListAdapter listAdapter = (FluidListAdapter) listView.getAdapter();
				listAdapter.notifyDataSetChanged();
				View footerView = rootView.findViewById(R.id.tv_static);
				footerView.setVisibility(View.GONE);
				break;
			case 1://时间
				items.clear();
				lpText.setText("时间");
				lpText.setTextColor(getResources().getColor(R.color.lp));
				rpText.setText(Html.fromHtml("<font color=\"#0ab6f4\" >"+"入"+"</font>"+"<font color=\"#808080\" >"+"/"+"</font>"+"<font color=\"#f58b00\" >"+"出"+"</font>"));
				// The window runs from local midnight to 24 hours later, with both bounds
				// exclusive in the query.
				Date todayStart = new Date();todayStart.setHours(0);todayStart.setMinutes(0);todayStart.setSeconds(0);
				Date todayEnd   = new Date(); todayEnd.setTime(todayStart.getTime() + 24*3600*1000);
				queryBuilder  = MyApplication.getDaoSession(getActivity()).getBodyFluidDao().queryBuilder();
				user = new UserSession(getActivity());
				userId = user.getUserId();
				queryBuilder.where(queryBuilder.and(BodyFluidDao.Properties.UserId.eq(userId),
						BodyFluidDao.Properties.ExamDate.gt(todayStart),
						BodyFluidDao.Properties.ExamDate.lt(todayEnd)));
				queryBuilder.orderDesc(BodyFluidDao.Properties.ExamDate);
				retList = queryBuilder.list();
				int val = 0;
				if(retList != null && retList.size() >0)
				{
					for(BodyFluid e: retList)
					{
						String time = DateFormatUtil.formatDate(e.getExamDate(), "HH:mm");
						String item = time+"$";
						int valItem = 0;
						// A record counts as intake when its in value is positive; otherwise it
						// counts as output, shown negated. For example, in 300 then out 120 gives
						// rows 300 and -120 and a day total of 180.
						if(e.getInValue() > 0)
						{
							valItem = e.getInValue();
							val += valItem;
						}
						else
						{
							valItem = e.getOutValue();
							val -= valItem;							
							valItem = -1 * valItem;
						}
						item += valItem;
						items.add(item);
					}
				}
				listAdapter = (FluidListAdapter) listView.getAdapter();
				listAdapter.notifyDataSetChanged();
				footerView = rootView.findViewById(R.id.tv_static);
				footerView.setVisibility(View.VISIBLE);
				String htmlString = "";
				// The colour of the day total follows its sign, matching the row colours: blue
				// when non-negative, orange when negative.
				if(val >= 0)
				{
					htmlString = "<font color=\"#808080\" >"+"当日合计："+"</font>"+"<font color=\"#0ab6f4\" >"+val+"</font>";
				}
				else
				{
					htmlString = "<font color=\"#808080\" >"+"当日合计："+"</font>"+"<font color=\"#f58b00\" >"+val+"</font>";
				}
				((TextView)footerView).setText(Html.fromHtml(htmlString));
				break;
			default:
				break;
			}			
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
		{
			// The view and list must exist before refreshData, which runs here to fill the list
			// for the current mode.
			rootView = inflater.inflate(
					R.layout.fragment_listview_layout, container, false);
			listView = (ListView)rootView.findViewById(R.id.listview);

			int measureType = getArguments().getInt("measure_type");

			FluidListAdapter listAdapter = new FluidListAdapter(this,getActivity(),inflater, items);
			listView.setAdapter(listAdapter);
			refreshData();
			return rootView;
		}
	
	}

	/** The rows of the details list: "label$value", intake amounts in blue and output in orange. */
	static class FluidListAdapter extends BaseAdapter {
		private final Context context;
		private final List<String> items;

		FluidListAdapter(DetailsFragment fragment, Context context, LayoutInflater inflater, List<String> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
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
			// Rows are plain TextViews, so a recycled view is reused and only its text changes.
			TextView row = convertView != null ? (TextView) convertView : new TextView(context);
			String[] parts = items.get(position).split("\\$");
			row.setPadding(16, 16, 16, 16);
			// A value starting with a minus sign, which is an output, is orange; any other value
			// is blue.
			row.setText(Html.fromHtml(parts[0] + "&nbsp;&nbsp;&nbsp;<font color=\"" + (parts[1].startsWith("-") ? "#f58b00" : "#0ab6f4") + "\">" + parts[1] + "</font>"));
			row.setTextColor(Color.DKGRAY);
			return row;
		}
	}
}

package cn.selbelor.bhrw.healthexam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao$Properties;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * List of balances. Date mode shows per-day totals and time mode shows today's entries. Rows are
 * "label$value" strings in items, the same list the adapter holds.
 */
public class BodyFluidAnalysisActivity$DetailsFragment extends Fragment
{		
	View rootView = null;
	private ListView listView = null;
	List<String> items = new ArrayList<String>(); 
	public static BodyFluidAnalysisActivity$DetailsFragment newInstance(int measureType, int recordState)
	{
		BodyFluidAnalysisActivity$DetailsFragment fragment = new BodyFluidAnalysisActivity$DetailsFragment();
		Bundle args = new Bundle();
		args.putInt("measure_type", measureType);
		args.putInt("record_state", recordState);
		fragment.setArguments(args);
		return fragment;
	}
	public BodyFluidAnalysisActivity$DetailsFragment()
	{
	}
	/**
	 * Only callable after onCreateView, because it uses rootView and the adapter. It refills items
	 * in place and then notifies the adapter.
	 */
	public final void refreshData()
	{
		View headLayout = rootView.findViewById(R.id.layout_list_view_head);
		TextView lpText = (TextView) headLayout.findViewById(R.id.lp_header);
		TextView rpText = (TextView) headLayout.findViewById(R.id.rp_header);

		switch (BodyFluidAnalysisActivity.displayMode)
		{
		case 0://日期
			items.clear();
			lpText.setText("日期");
			rpText.setText("合计");
			lpText.setTextColor(getResources().getColor(R.color.lp));
			rpText.setTextColor(getResources().getColor(R.color.lp));
			a.a.a.p<BodyFluid> queryBuilder  = MyApplication.getDaoSession(getActivity()).getBodyFluidDao().queryBuilder();
			UserSession user = new UserSession(getActivity());
			String userId = user.getUserId();
			queryBuilder.a(BodyFluidDao$Properties.UserId.a(userId));
			queryBuilder.b(BodyFluidDao$Properties.ExamDate);
			List<BodyFluid> retList = queryBuilder.b();
			for(BodyFluid fluid: retList)
			{
			}
			// TreeMap keeps the days in ascending key order.
			Map<String, Integer> balances = new TreeMap<String, Integer>();
			BodyFluidAnalysisActivity.accumulateBalances(retList, balances);
			Set<Entry<String, Integer>> entrys = balances.entrySet();
			for(Entry<String, Integer> entry: entrys)
			{
				// For a day with 500 in and 200 out, the row is the day's key followed by "$300".
				String item = entry.getKey() + "$" +entry.getValue();
				items.add(item);
			}
			BodyFluidAnalysisActivity$FluidListAdapter listAdapter = (BodyFluidAnalysisActivity$FluidListAdapter) listView.getAdapter();
			listAdapter.notifyDataSetChanged();
			View footerView = rootView.findViewById(R.id.tv_static);
			// Date mode has no running total, so the footer is hidden.
			footerView.setVisibility(View.GONE);
			break;
		case 1://时间
			items.clear();
			lpText.setText("时间");
			lpText.setTextColor(getResources().getColor(R.color.lp));
			rpText.setText(Html.fromHtml("<font color=\"#0ab6f4\" >"+"入"+"</font>"+"<font color=\"#808080\" >"+"/"+"</font>"+"<font color=\"#f58b00\" >"+"出"+"</font>"));
			// Today's window runs from local midnight to 24 hours later: 86,400,000 ms, which fits
			// in an int.
			Date todayStart = new Date();todayStart.setHours(0);todayStart.setMinutes(0);todayStart.setSeconds(0);
			Date todayEnd   = new Date(); todayEnd.setTime(todayStart.getTime() + 24*3600*1000);
			queryBuilder  = MyApplication.getDaoSession(getActivity()).getBodyFluidDao().queryBuilder();
			user = new UserSession(getActivity());
			userId = user.getUserId();
			queryBuilder.a(queryBuilder.b(BodyFluidDao$Properties.UserId.a(userId),
					BodyFluidDao$Properties.ExamDate.b(todayStart),
					BodyFluidDao$Properties.ExamDate.c(todayEnd)));
			queryBuilder.b(BodyFluidDao$Properties.ExamDate);
			retList = queryBuilder.b();
			int val = 0;
			if(retList != null && retList.size() >0)
			{
				for(BodyFluid e: retList)
				{
					String time = DateFormatUtil.format(e.getExamDate(), "HH:mm");
					String item = time+"$";
					int valItem = 0;
					// A record with positive intake counts only as intake. Otherwise its output is
					// shown negated and subtracted. For example, 08:30 in 300 and 09:00 out 200
					// give the rows "08:30$300" and "09:00$-200" and a total of 100.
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
			listAdapter = (BodyFluidAnalysisActivity$FluidListAdapter) listView.getAdapter();
			listAdapter.notifyDataSetChanged();
			footerView = rootView.findViewById(R.id.tv_static);
			// Shown again here because date mode hides it.
			footerView.setVisibility(View.VISIBLE);
			String htmlString = "";
			// A total of zero or more takes the header's intake colour. A negative total takes the
			// output colour.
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
		rootView = inflater.inflate(
				R.layout.fragment_listview_layout, container, false);
		listView = (ListView)rootView.findViewById(R.id.listview);

		int measureType = getArguments().getInt("measure_type");

		BodyFluidAnalysisActivity$FluidListAdapter listAdapter = new BodyFluidAnalysisActivity$FluidListAdapter(this,getActivity(),inflater, items);
		listView.setAdapter(listAdapter);
		// Fills the rows straight away using the current displayMode.
		refreshData();
		return rootView;
	}
	
}

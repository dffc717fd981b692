package cn.selbelor.bhrw.healthexam;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao$Properties;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Chart tab. Time mode plots today's intake and output by minute. Date mode plots daily balances
 * over all of the user's records. Each chart is built once per fragment and re-added on later
 * switches, so it keeps the data it had when first built.
 */
public class BodyFluidTendencyFragment extends Fragment {
	private int measureType = 0;
	private int recordState = 1;// 0表示日期记录，1表示时间记录
	private LinearLayout chartContainer;
	private c.a.b_2 tendencyChart =null;
	private c.a.b_2 dailyChart =null;
	/**
	 * Returns a new instance of this fragment for the given measure type and record state.
	 */
	public static BodyFluidTendencyFragment newInstance(int measureType,
			int recordState) {
		BodyFluidTendencyFragment fragment = new BodyFluidTendencyFragment();
		Bundle args = new Bundle();
		args.putInt("measure_type", measureType);
		args.putInt("record_state", recordState);
		fragment.setArguments(args);
		return fragment;
	}

	public BodyFluidTendencyFragment() {
	}
	/**
	 * Returns the union of the HH:mm labels from both lists, each label once, sorted. Zero-padded
	 * 24-hour labels sort as text in time order, e.g. "09:05" before "14:30". Records in the same
	 * minute share one label and so one x position.
	 */
	private List<String> collectTimeLabels(List<BodyFluid> inValues, List<BodyFluid> outValues)
	{
		List<String> strList = new ArrayList<String>();
		for(BodyFluid e: inValues)
		{
			String label = DateFormatUtil.format(e.getExamDate(), "HH:mm");
			if(!strList.contains(label))
			{
				strList.add(label);
			}
		}
		for(BodyFluid e: outValues)
		{
			String label = DateFormatUtil.format(e.getExamDate(), "HH:mm");
			if(!strList.contains(label))
			{
				strList.add(label);
			}			
		}
		Collections.sort(strList, new Comparator<String> (){
			@Override
			public int compare(String lp, String rp)
			{
				return lp.compareTo(rp);
			}
		});
		return strList;
	}
	private void loadChart() 
	{
		// The window runs from local midnight to 24 hours later.
		Date todayStart = new Date();todayStart.setHours(0);todayStart.setMinutes(0);todayStart.setSeconds(0);
		Date todayEnd   = new Date(); todayEnd.setTime(todayStart.getTime() + 24*3600*1000);
		UserSession user = new UserSession(getActivity());
		String userId  = user.getUserId();
		BodyFluidDao bodyFluidDao = MyApplication.getDaoSession(getActivity()).getBodyFluidDao();
		a.a.a.p<BodyFluid> inBuilder = bodyFluidDao.queryBuilder();
	    inBuilder.a(inBuilder.b(BodyFluidDao$Properties.UserId.a(userId),
				BodyFluidDao$Properties.InValue.b(0),
				BodyFluidDao$Properties.ExamDate.b(todayStart),
				BodyFluidDao$Properties.ExamDate.c(todayEnd)));
		inBuilder.a(BodyFluidDao$Properties.ExamDate);
		List<BodyFluid> inValues = inBuilder.b();
		a.a.a.p<BodyFluid> outBuilder = bodyFluidDao.queryBuilder();
		outBuilder.a(outBuilder.b(BodyFluidDao$Properties.UserId.a(userId),
				BodyFluidDao$Properties.OutValue.b(0),
				BodyFluidDao$Properties.ExamDate.b(todayStart),
				BodyFluidDao$Properties.ExamDate.c(todayEnd)));
		outBuilder.a(BodyFluidDao$Properties.ExamDate);
		List<BodyFluid> outValues = outBuilder.b();	
		// The labels come from these same two lists, so indexOf finds every record's label and the
		// index<0 branches are not reached with this input.
		List<String> strList = collectTimeLabels(inValues, outValues);

		c.a.b.b_2 barDataSet = new c.a.b.b_2();

		c.a.b.c_2 inSeries = new c.a.b.c_2("体液入");
		for(BodyFluid e: inValues)
		{
			String label = DateFormatUtil.format(e.getExamDate(), "HH:mm");
			int index = strList.indexOf(label);
			if(index<0)
			{
				continue;
			}
			// x positions run from 1 to n, matching the labels set further down at i for
			// strList.get(i-1).
			index++;
			inSeries.a(index, e.getInValue());
		}
		barDataSet.a(inSeries);
		
		
		c.a.b.c_2 outSeries = new c.a.b.c_2("体液出");
		for(BodyFluid e: outValues)
		{
			String label = DateFormatUtil.format(e.getExamDate(), "HH:mm");
			int index = strList.indexOf(label);
			if(index<0)
			{
				continue;
			}
			index++;
			outSeries.a(index, e.getOutValue());
		}
		barDataSet.a(outSeries);
		
		c.a.c.d rendererChart = new c.a.c.d();
		rendererChart.a(c.a.c.e.HORIZONTAL);
		rendererChart.b("时间");	
		rendererChart.c("mmHg");
		rendererChart.e((float) 20);
		rendererChart.a("体液统计");
		rendererChart.a((float) 30);
		rendererChart.c((float) 20);
		rendererChart.f((float) 6);
		rendererChart.c(0.0);
		rendererChart.d(1000.0);
		rendererChart.q(10);
		rendererChart.b(true);
		rendererChart.a(true);
		rendererChart.r(Color.WHITE);
		rendererChart.b(Color.WHITE);
		rendererChart.c(Color.BLACK);
		rendererChart.d(Color.BLACK);
		rendererChart.b(Align.RIGHT);
		rendererChart.d(true);
		rendererChart.a(0, Color.BLACK);
		rendererChart.v(Color.BLACK);
		if(inValues.size()>4 || outValues.size()>4)
		{
			rendererChart.a(4.0);
		}
		rendererChart.q(11);
		// -0.2 and n + 1 bracket the point positions 1..n, where n is strList.size().
		rendererChart.a(new double[] { -0.2, strList.size() + 1,
				0, 1000 });
		for (int i = 1; i <= strList.size(); i++) 
		{
			rendererChart.a(i, strList.get(i-1));
		}
		float size = getResources().getDimensionPixelSize(R.dimen.text_size);
		rendererChart.b(size);
		rendererChart.a(new int[] { 60, (int) (2.5 * size), 20, 25 });
		rendererChart.o(0);

		c.a.c.f renderer = new c.a.c.f();
		renderer.a(Color.BLUE);
		renderer.a(c.a.a.e.CIRCLE);
		renderer.b(true);
		renderer.a(3f);
		rendererChart.a(renderer);  
		
		c.a.c.f renderer1 = new c.a.c.f();
		renderer1.a(Color.CYAN);
		renderer1.a(c.a.a.e.DIAMOND);
		renderer1.b(true);
		renderer1.a(3f);
		rendererChart.a(renderer1);  
        tendencyChart =c.a.a_2.a(getActivity(), barDataSet, rendererChart);
        tendencyChart.setBackgroundColor(Color.WHITE);
		// Emptied first so the container holds only one chart.
		chartContainer.removeAllViews();
		chartContainer.addView(tendencyChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
	}
	/**
	 * Shows the chart for newRecordState: 0 for daily balances, 1 for today's entries. The chart
	 * is built on first use, and the cached view is re-added after that.
	 */
	public final void switchChart(int newRecordState)
	{
		recordState = newRecordState;
		c.a.b.c_2 xySeries = null;
		List<String> strList = null;
		List<Integer> amountList = null;
		c.a.b.b_2 barDataSet = null;
		c.a.c.d rendererChart = null;
		Map<String, Integer> balances = null;
		switch (recordState) {
		case 0:
			if (dailyChart == null) {
				a.a.a.p<BodyFluid> queryBuilder  = MyApplication.getDaoSession(getActivity()).getBodyFluidDao().queryBuilder();
				UserSession user = new UserSession(getActivity());
				String userId = user.getUserId();
				queryBuilder.a(BodyFluidDao$Properties.UserId.a(userId));
				queryBuilder.b(BodyFluidDao$Properties.ExamDate);
				// accumulateBalances groups days correctly only when retList is newest first.
				List<BodyFluid> retList = queryBuilder.b();
				balances = new TreeMap<String, Integer>();
				BodyFluidAnalysisActivity.accumulateBalances(retList, balances);	
				strList = new ArrayList<String>();
				amountList = new ArrayList<Integer>();
				Set<Entry<String, Integer>> entries = balances.entrySet();
				for(Entry<String, Integer> e: entries)
				{
					strList.add(e.getKey());
					amountList.add(e.getValue());
				}
				barDataSet = new c.a.b.b_2();

				xySeries = new c.a.b.c_2("当日合计");
				// Daily points sit at 1..n in ascending key order, the same positions as the
				// labels set below.
				for (int i = 0; i < amountList.size(); i++) {
					xySeries.a(i + 1, amountList.get(i));
				}
				barDataSet.a(xySeries);
				rendererChart = new c.a.c.d();
				rendererChart.a(c.a.c.e.HORIZONTAL);
				rendererChart.b("时间");	
				rendererChart.c("mmHg");
				rendererChart.e((float) 20);
				rendererChart.a("体液统计");
				rendererChart.a((float) 30);
				rendererChart.c((float) 20);
				rendererChart.f((float) 6);
				rendererChart.c(-1000.0);
				rendererChart.d(1000.0);
				rendererChart.q(10);
				if(balances.size()>=3)
				{
					rendererChart.a(3.0);
				}
				rendererChart.b(true);
				rendererChart.a(true);
				rendererChart.r(Color.WHITE);
				rendererChart.b(Color.WHITE);
				rendererChart.c(Color.BLACK);
				rendererChart.d(Color.BLACK);
				rendererChart.b(Align.RIGHT);
				rendererChart.d(true);
				rendererChart.a(0, Color.BLACK);
				rendererChart.v(Color.BLACK);
				rendererChart.q(12);
				for (int i = 1; i <= strList.size(); i++) 
				{
					rendererChart.a(i, strList.get(i-1));
				}
				float size = getResources().getDimensionPixelSize(R.dimen.text_size);
				rendererChart.b(size);
				rendererChart.a(new int[] { 60, (int) (2.5 * size), 20, 25 });
				rendererChart.o(0);
				c.a.c.f renderer = new c.a.c.f();
				renderer.a(Color.BLUE);
				renderer.a(c.a.a.e.CIRCLE);
				renderer.b(true);
				renderer.a(3f);
				rendererChart.a(renderer);  				
				dailyChart =c.a.a_2.a(getActivity(), barDataSet, rendererChart);
				dailyChart.setBackgroundColor(Color.WHITE);
		        chartContainer.removeAllViews();
				chartContainer.addView(dailyChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} 
			else 
			{
				// The cached view must lose its parent before it is added again, because Android
				// refuses a view that still has a parent.
				chartContainer.removeAllViews();
				chartContainer.removeView(dailyChart);
				chartContainer.invalidate();
				chartContainer.addView(dailyChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			}

			break;
		case 1:
			if (tendencyChart == null) {
				loadChart();
			} 
			else 
			{
				// Same detach-then-add step for the cached time-mode chart.
				chartContainer.removeAllViews();
				chartContainer.removeView(tendencyChart);
				chartContainer.invalidate();
				chartContainer.addView(tendencyChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			}
			break;
		default:
			break;
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {	
    	View rootView = inflater.inflate(R.layout.fragment_measure_tendency,null);
		chartContainer = (LinearLayout) rootView.findViewById(R.id.chart_container);
		
        // record_state defaults to 0 here, while the field itself starts at 1.
        measureType = getArguments().getInt("measure_type", 0);
        recordState = getArguments().getInt("record_state", 0);
        
        // A chart is built only for measure type 2. Any other value leaves the container empty
        // until switchChart is called.
        switch (measureType) 
        {
		case 2:
        	switchChart(recordState);
			break;
		default:
			break;
		}

        return rootView;
    }
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
}

/*
 * Draws body-fluid charts for the user id from UserSession into one container, in one of two modes
 * chosen by the record state. Time mode (1) plots the current day's intake and output records as
 * two lines over shared minute labels. Date mode (0) plots each day's net intake minus output
 * using BodyFluidAnalysisActivity.accumulateBalances. switchChart builds each mode's chart the
 * first time it is shown, caches the view and afterwards only re-attaches it, so new records
 * appear only in a new fragment instance. onCreateView must run first, since it sets the container
 * that every drawing step fills.
 */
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DateFormatUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class BodyFluidTendencyFragment extends Fragment {
	private int measureType = 0;
	/**
	 * The field starts at 1, but onCreateView replaces it from the arguments with 0 as the
	 * fallback.
	 */
	private int recordState = 1;// 0表示日期记录，1表示时间记录
	/**
	 * Set in onCreateView; it is cleared before each chart is added.
	 */
	private LinearLayout chartContainer;
	/**
	 * The cached chart view for time mode, built by loadChart on first use and not rebuilt
	 * afterwards.
	 */
	private GraphicalView tendencyChart =null;
	/**
	 * The cached chart view for date mode, built by switchChart on first use and not rebuilt
	 * afterwards.
	 */
	private GraphicalView dailyChart =null;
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
	 * Gathers the distinct "HH:mm" labels of both lists into one sorted axis; zero-padded times
	 * sort as text in clock order. Records in the same minute share a label and so an x position.
	 * Example: intake at 08:00 and 12:30 plus output at 10:15 gives [08:00, 10:15, 12:30].
	 */
	private List<String> collectTimeLabels(List<BodyFluid> inValues, List<BodyFluid> outValues)
	{
		List<String> strList = new ArrayList<String>();
		for(BodyFluid e: inValues)
		{
			String label = DateFormatUtil.formatDate(e.getExamDate(), "HH:mm");
			if(!strList.contains(label))
			{
				strList.add(label);
			}
		}
		for(BodyFluid e: outValues)
		{
			String label = DateFormatUtil.formatDate(e.getExamDate(), "HH:mm");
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
		// The window runs from local midnight to 24 hours later, exclusive at both ends.
		Date todayStart = new Date();todayStart.setHours(0);todayStart.setMinutes(0);todayStart.setSeconds(0);
		Date todayEnd   = new Date(); todayEnd.setTime(todayStart.getTime() + 24*3600*1000);
		UserSession user = new UserSession(getActivity());
		String userId  = user.getUserId();
		BodyFluidDao bodyFluidDao = MyApplication.getDaoSession(getActivity()).getBodyFluidDao();
		QueryBuilder<BodyFluid> inBuilder = bodyFluidDao.queryBuilder();
	    // Intake and output are queried separately, each only for records with a positive value,
	    // so a record with both values appears in both series.
	    inBuilder.where(inBuilder.and(BodyFluidDao.Properties.UserId.eq(userId),
				BodyFluidDao.Properties.InValue.gt(0),
				BodyFluidDao.Properties.ExamDate.gt(todayStart),
				BodyFluidDao.Properties.ExamDate.lt(todayEnd)));
		inBuilder.orderAsc(BodyFluidDao.Properties.ExamDate);
		List<BodyFluid> inValues = inBuilder.list();
		QueryBuilder<BodyFluid> outBuilder = bodyFluidDao.queryBuilder();
		outBuilder.where(outBuilder.and(BodyFluidDao.Properties.UserId.eq(userId),
				BodyFluidDao.Properties.OutValue.gt(0),
				BodyFluidDao.Properties.ExamDate.gt(todayStart),
				BodyFluidDao.Properties.ExamDate.lt(todayEnd)));
		outBuilder.orderAsc(BodyFluidDao.Properties.ExamDate);
		List<BodyFluid> outValues = outBuilder.list();	
		List<String> strList = collectTimeLabels(inValues, outValues);

		XYMultipleSeriesDataset barDataSet = new XYMultipleSeriesDataset();

		XYSeries inSeries = new XYSeries("体液入");
		for(BodyFluid e: inValues)
		{
			String label = DateFormatUtil.formatDate(e.getExamDate(), "HH:mm");
			// The x position is the label's index plus one, so points start at 1 and line up with
			// the text labels added below. With the example labels, intake falls at x 1 and 3 and
			// output at x 2.
			int index = strList.indexOf(label);
			if(index<0)
			{
				continue;
			}
			index++;
			inSeries.add(index, e.getInValue());
		}
		barDataSet.addSeries(inSeries);
		
		
		XYSeries outSeries = new XYSeries("体液出");
		for(BodyFluid e: outValues)
		{
			String label = DateFormatUtil.formatDate(e.getExamDate(), "HH:mm");
			int index = strList.indexOf(label);
			if(index<0)
			{
				continue;
			}
			index++;
			outSeries.add(index, e.getOutValue());
		}
		barDataSet.addSeries(outSeries);
		
		// Renderers match series by order: the first renderer added (blue circles) draws intake
		// and the second (cyan diamonds) draws output.
		XYMultipleSeriesRenderer rendererChart = new XYMultipleSeriesRenderer();
		rendererChart.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		rendererChart.setXTitle("时间");	
		rendererChart.setYTitle("ml");
		rendererChart.setAxisTitleTextSize((float) 20);
		rendererChart.setChartTitle("体液统计");
		rendererChart.setChartTitleTextSize((float) 30);
		rendererChart.setLegendTextSize((float) 20);
		rendererChart.setPointSize((float) 6);
		rendererChart.setYAxisMin(0.0);
		rendererChart.setYAxisMax(1000.0);
		rendererChart.setYLabels(10);
		rendererChart.setShowGrid(true);
		rendererChart.setApplyBackgroundColor(true);
		rendererChart.setMarginsColor(Color.WHITE);
		rendererChart.setBackgroundColor(Color.WHITE);
		rendererChart.setAxesColor(Color.BLACK);
		rendererChart.setLabelsColor(Color.BLACK);
		rendererChart.setYLabelsAlign(Align.RIGHT);
		rendererChart.setZoomButtonsVisible(true);
		rendererChart.setYLabelsColor(0, Color.BLACK);
		rendererChart.setXLabelsColor(Color.BLACK);
		if(inValues.size()>4 || outValues.size()>4)
		{
			rendererChart.setXAxisMin(4.0);
		}
		rendererChart.setYLabels(11);
		// Shows x from -0.2 to one past the last label and y from 0 to 1000 ml. With three labels,
		// x spans -0.2 to 4, leaving room around the end points.
		rendererChart.setRange(new double[] { -0.2, strList.size() + 1,
				0, 1000 });
		for (int i = 1; i <= strList.size(); i++) 
		{
			// Text labels at x 1 to n take the place of the numeric ones, which setXLabels(0)
			// hides.
			rendererChart.addXTextLabel(i, strList.get(i-1));
		}
		float size = getResources().getDimensionPixelSize(R.dimen.text_size);
		rendererChart.setPointSize(size);
		// The left margin grows with the text size so that the right-aligned y labels fit.
		rendererChart.setMargins(new int[] { 60, (int) (2.5 * size), 20, 25 });
		rendererChart.setXLabels(0);

		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.BLUE);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setLineWidth(3f);
		rendererChart.addSeriesRenderer(renderer);  
		
		XYSeriesRenderer renderer1 = new XYSeriesRenderer();
		renderer1.setColor(Color.CYAN);
		renderer1.setPointStyle(PointStyle.DIAMOND);
		renderer1.setFillPoints(true);
		renderer1.setLineWidth(3f);
		rendererChart.addSeriesRenderer(renderer1);  
        tendencyChart =ChartFactory.getLineChartView(getActivity(), barDataSet, rendererChart);
        tendencyChart.setBackgroundColor(Color.WHITE);
		// Clearing first keeps only one chart in the container.
		chartContainer.removeAllViews();
		chartContainer.addView(tendencyChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
	}
	/**
	 * Records the new mode and shows its chart. onCreateView calls this for the first draw, and
	 * the activity calls it when the mode buttons change while this fragment is visible.
	 */
	public final void switchChart(int newRecordState)
	{
		recordState = newRecordState;
		XYSeries xySeries = null;
		List<String> strList = null;
		List<Integer> amountList = null;
		XYMultipleSeriesDataset barDataSet = null;
		XYMultipleSeriesRenderer rendererChart = null;
		Map<String, Integer> balances = null;
		switch (recordState) {
		// Queries all of the user's records newest first, as accumulateBalances requires, and
		// reduces them to one net total per day. The TreeMap yields days oldest first at x 1 to n.
		// Example: balances 300 and -150 on two days give points (1, 300) and (2, -150).
		case 0:
			if (dailyChart == null) {
				QueryBuilder<BodyFluid> queryBuilder  = MyApplication.getDaoSession(getActivity()).getBodyFluidDao().queryBuilder();
				UserSession user = new UserSession(getActivity());
				String userId = user.getUserId();
				queryBuilder.where(BodyFluidDao.Properties.UserId.eq(userId));
				queryBuilder.orderDesc(BodyFluidDao.Properties.ExamDate);
				List<BodyFluid> retList = queryBuilder.list();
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
				barDataSet = new XYMultipleSeriesDataset();

				xySeries = new XYSeries("当日合计");
				for (int i = 0; i < amountList.size(); i++) {
					xySeries.add(i + 1, amountList.get(i));
				}
				barDataSet.addSeries(xySeries);
				rendererChart = new XYMultipleSeriesRenderer();
				rendererChart.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
				rendererChart.setXTitle("时间");	
				rendererChart.setYTitle("ml");
				rendererChart.setAxisTitleTextSize((float) 20);
				rendererChart.setChartTitle("体液统计");
				rendererChart.setChartTitleTextSize((float) 30);
				rendererChart.setLegendTextSize((float) 20);
				rendererChart.setPointSize((float) 6);
				// Net totals can be negative, so the y axis spans -1000 to 1000 ml.
				rendererChart.setYAxisMin(-1000.0);
				rendererChart.setYAxisMax(1000.0);
				rendererChart.setYLabels(10);
				if(balances.size()>=3)
				{
					rendererChart.setXAxisMin(3.0);
				}
				rendererChart.setShowGrid(true);
				rendererChart.setApplyBackgroundColor(true);
				rendererChart.setMarginsColor(Color.WHITE);
				rendererChart.setBackgroundColor(Color.WHITE);
				rendererChart.setAxesColor(Color.BLACK);
				rendererChart.setLabelsColor(Color.BLACK);
				rendererChart.setYLabelsAlign(Align.RIGHT);
				rendererChart.setZoomButtonsVisible(true);
				rendererChart.setYLabelsColor(0, Color.BLACK);
				rendererChart.setXLabelsColor(Color.BLACK);
				rendererChart.setYLabels(12);
				for (int i = 1; i <= strList.size(); i++) 
				{
					rendererChart.addXTextLabel(i, strList.get(i-1));
				}
				float size = getResources().getDimensionPixelSize(R.dimen.text_size);
				rendererChart.setPointSize(size);
				rendererChart.setMargins(new int[] { 60, (int) (2.5 * size), 20, 25 });
				rendererChart.setXLabels(0);
				XYSeriesRenderer renderer = new XYSeriesRenderer();
				renderer.setColor(Color.BLUE);
				renderer.setPointStyle(PointStyle.CIRCLE);
				renderer.setFillPoints(true);
				renderer.setLineWidth(3f);
				rendererChart.addSeriesRenderer(renderer);  				
				dailyChart =ChartFactory.getLineChartView(getActivity(), barDataSet, rendererChart);
				dailyChart.setBackgroundColor(Color.WHITE);
		        chartContainer.removeAllViews();
				chartContainer.addView(dailyChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} 
			else 
			{
				chartContainer.removeAllViews();
				chartContainer.removeView(dailyChart);
				chartContainer.invalidate();
				chartContainer.addView(dailyChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			}

			break;
		// Time mode either builds through loadChart, which sets tendencyChart, or re-attaches the
		// cached view.
		case 1:
			if (tendencyChart == null) {
				loadChart();
			} 
			else 
			{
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
		
        measureType = getArguments().getInt("measure_type", 0);
        recordState = getArguments().getInt("record_state", 0);
        
        // A chart is drawn on creation only when the measure type argument is 2. For any other
        // value the container stays empty until switchChart is called.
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

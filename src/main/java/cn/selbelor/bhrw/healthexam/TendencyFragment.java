/*
 * Shows one line chart of a user's health-exam readings; which measurement is charted is chosen by
 * an integer argument passed to newInstance. onCreateView inflates the layout and finds the chart
 * container before it dispatches to one show method, because every show method adds its chart to
 * that container. Blood pressure, blood glucose and body fluid take ready-made series from
 * DialogHelper. The other eight build one series by querying a greenDAO table for rows whose
 * UserId equals the id from UserSession. Every method then uses a ChartBuilder subclass to build a
 * renderer and dataset, applies fixed axis settings and adds an achartengine line chart view.
 */
package cn.selbelor.bhrw.healthexam;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.customview.ChartBuilder;
import cn.selbelor.bhrw.dao.greendao.Bloodsedimentation;
import cn.selbelor.bhrw.dao.greendao.BloodsedimentationDao;
import cn.selbelor.bhrw.dao.greendao.BodyTemperature;
import cn.selbelor.bhrw.dao.greendao.BodyTemperatureDao;
import cn.selbelor.bhrw.dao.greendao.Complementc3;
import cn.selbelor.bhrw.dao.greendao.Complementc3Dao;
import cn.selbelor.bhrw.dao.greendao.Complementc4;
import cn.selbelor.bhrw.dao.greendao.Complementc4Dao;
import cn.selbelor.bhrw.dao.greendao.Creatinine;
import cn.selbelor.bhrw.dao.greendao.CreatinineDao;
import cn.selbelor.bhrw.dao.greendao.DropDegrees;
import cn.selbelor.bhrw.dao.greendao.DropDegreesDao;
import cn.selbelor.bhrw.dao.greendao.Dsdna;
import cn.selbelor.bhrw.dao.greendao.DsdnaDao;
import cn.selbelor.bhrw.dao.greendao.Urineprotein;
import cn.selbelor.bhrw.dao.greendao.UrineproteinDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Support-library fragment whose only saved input is the "measure_type" argument. Charts are built
 * fresh on each onCreateView, so no chart state outlives the view.
 */
public class TendencyFragment  extends Fragment {
	 /**
	  * Factory that stores menu_id in the argument bundle. onCreateView reads getArguments()
	  * without a null check, so the fragment must be created here and not with a bare constructor.
	  */
	 public static TendencyFragment newInstance(int menu_id) {
		 TendencyFragment f = new TendencyFragment();

	        Bundle args = new Bundle();
	        // The key must match the one read in onCreateView; a mismatch would silently fall back
	        // to the default of 0 there.
	        args.putInt("measure_type", menu_id);
	        f.setArguments(args);

	        return f;
	    }
    
    /**
     * Set in onCreateView and read by every show method, so those methods may only run after the
     * layout is inflated.
     */
    private LinearLayout chartContainer;
    /**
     * Reassigned by whichever show method runs, from the length of that chart's first series. It
     * is then used for the x values and the x-axis maximum.
     */
    private int sampleCount;// 数据个数
	/**
	 * Defaults to 0, the blood pressure case, both here and when the argument is absent.
	 */
	private int measureType = 0;// 测量方式
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                    Bundle savedInstanceState) {
		// Inflated without a parent, and the returned view is also the fragment's view, so the
		// container found next belongs to this new view.
		View view = inflater.inflate(R.layout.activity_measure_result, null);
		// This must come before the switch; otherwise every show method fails at
		// chartContainer.addView.
		chartContainer = (LinearLayout) view.findViewById(R.id.chart_results);/**图表容器*/
		
		// A missing key yields 0, so an argument-less bundle shows the blood pressure chart.
		measureType = getArguments().getInt("measure_type", 0);

		// Maps 0 to 10 onto the eleven chart methods: 0 pressure, 1 glucose, 2 body fluid, 3
		// temperature, 4 creatinine, 5 sedimentation, 6 C3, 7 C4, 8 urine protein, 9 ds-DNA, 10
		// titre.
		switch (measureType) {
		case 0:
			showBloodPressureChart();
			break;
		case 1:
			showBloodGlucoseChart();
			break;
		case 2:
			showBodyFluidChart();
			break;
		case 3:
			showBodyTemperatureChart();
			break;
		case 4:
			showCreatinineChart();
			break;
		case 5:
			showBloodSedimentationChart();
			break;
		case 6:
			showComplementC3Chart();
			break;
		case 7:
			showComplementC4Chart();
			break;
		case 8:
			showUrineProteinChart();
			break;
		case 9:
			showDsDnaChart();
			break;
		case 10:
			showDropDegreesChart();
			break;
		 // Any other value adds nothing, so the inflated layout is returned with an empty chart
		 // container.
		 default:
			 break;
		}
		
        // At most one chart view has been added, because exactly one case ran or none did.
        return view;
    }

	/**
	 * 血压统计图
	 */
	private void showBloodPressureChart() {
		 // Titles are matched to series by index: index 0 is diastolic, index 1 systolic. The
		 // color and style arrays below follow the same order.
		 String[] titles  = new String[] { "舒张压", "收缩压" };
		 List<double[]> xvalues = new ArrayList<double[]>();

		 // Each array in the returned list is one series of y values. The code reads index 0 here
		 // and passes the list whole to buildDataset.
		 List<double[]> yvalues = DialogHelper.getBloodPressureValues(getActivity());
		 // Logs the number of series, not the number of readings, at error level.
		 Log.e("mDB.queryPerNum(); values------------>", "values.size()="+yvalues.size());
		
		 // The point count is taken from the first series only. Both series are then plotted
		 // against x values of that length.
		 sampleCount = yvalues.get(0).length;// 这里假设数据个数一样
		 // X positions are plain indices: 6 readings give x = 0, 1, 2, 3, 4, 5.
		 double[] xv=new double[sampleCount];
		 for (int i = 0; i < sampleCount; i++)
			 xv[i] = i;
		 // The same array object is added for both series, so point i of each series is drawn at x
		 // = i.
		 xvalues.add(xv);
		 xvalues.add(xv);
		 
		 // Two colors and two point styles, one per title, so buildRenderer can create one series
		 // renderer per line.
		 int[] color = new int[] { Color.BLUE, Color.CYAN };
		 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
				 PointStyle.DIAMOND };
		 // The fragment is passed in but the nested builder does not keep it. Renderer and dataset
		 // logic both come from ChartBuilder.
		 ChartBuilder chartFactory = new BloodPressureChartBuilder(this);
		 /* 加载图表属性(主要针对数值点) */
		 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
		 // A pixel size read from dimens. It is reused below both as the point size and as the
		 // basis for the left margin.
		 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
		 // Markers are as large as the chart title text, so point size changes with screen
		 // density.
		 renderer.setPointSize(textSize);// 设置点的大小
		 // achartengine margins are top, left, bottom, right. With a 20 px text size the left
		 // margin is (int)(20*2.5) = 50 px, which leaves room for the y labels.
		 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
		 renderer.setMargins(zhuangbiao);
		 // Visits each series renderer that buildRenderer created, one per color and style pair.
		 int series_count=renderer.getSeriesRendererCount();
		 for (int i = 0; i < series_count; i++) {
			 // The cast assumes every series renderer returned by renderer.getSeriesRendererAt(i) is an
			 // XYSeriesRenderer; any other type throws ClassCastException.
			 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			 // Filled markers make each reading a solid dot instead of an outline.
			 renderer2.setFillPoints(true);
		 }
		 // Chart title, x title "次" (count) and unit "mmHg", with an initial x span of -0.2 to
		 // 15.5 and y from 40 to 160. The setRange call that follows recomputes the x maximum from
		 // sampleCount.
		 ChartBuilder.setChartSettings(renderer, "血压统计", "次", "mmHg", -0.2, 15.5, 40, 160, Color.LTGRAY, Color.LTGRAY);
		 // 设置Y轴数据刻度个数
		 renderer.setXLabels(15);
		 // 设置X轴数据刻度个数
		 renderer.setYLabels(11);
		 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
		 renderer.setRange(new double[] { -0.2, sampleCount + 5, 40, 160 });
		 /* 加载数据集 */
		 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
				 yvalues);
		 /* 通过以下方法连接绘图 */
		 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
				 dataSet, renderer);
		 /* 显示图表 */
		 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
				 ViewGroup.LayoutParams.FILL_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT));
	 }
	 
	 /** 血糖统计图(空腹、餐后) */
		private void showBloodGlucoseChart() {
			 // Fasting and after-meal are two separate series, and their lengths may differ.
			 String[] titles  = new String[] { "空腹", "餐后" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 // Held once and reused for the DialogHelper call and the chart view.
			 final FragmentActivity activity = this.getActivity();
			 // Index 0 is expected to hold fasting values and index 1 after-meal values, matching
			 // the titles.
			 List<double[]> yvalues = DialogHelper.getBloodGlucoseValues(activity);
			 Log.e("mDB.queryPerNum(); values------------>", "values.size()="+yvalues.size());
			
			 // The x-axis maximum is derived from the fasting count only, even when the after-meal
			 // series is longer.
			 sampleCount = yvalues.get(0).length;
			 // The second series is read only to size its own x array.
			 double[] yval=yvalues.get(1);
			 // Index x values for the first series, one per fasting reading.
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 // Unlike the blood pressure chart, each series gets x values of its own length. With
			 // 8 fasting and 5 after-meal readings, the first uses x = 0..7 and the second x =
			 // 0..4.
			 double[] yv=new double[yval.length];
			 for (int i = 0; i < yval.length; i++)
				 yv[i] = i;
			 // The order of xv and yv must match the order of titles and of the arrays in yvalues.
			 xvalues.add(xv);
			 xvalues.add(yv);
			 int[] color = new int[] { Color.BLUE, Color.CYAN };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
					 PointStyle.DIAMOND };
			 // Same builder pattern as the other charts, with a glucose-specific subclass.
			 ChartBuilder chartFactory = new BloodGlucoseChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 // Same pixel dimension the other charts use for the point size.
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 // The left margin is twice the text size here, not 2.5 times: 20 px text gives 40 px.
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2),20,25};
			 renderer.setMargins(zhuangbiao);
			 // Fills the markers of both glucose series.
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit mmol/l with the y axis fixed at 0 to 16; the x maximum is recomputed below
			 // from the fasting count.
			 ChartBuilder.setChartSettings(renderer, "血糖统计", "次", "mmol/l", -0.2, 15.5, 0, 16, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 0,16 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(activity,
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		/** 血沉统计图 */
		private void showBloodSedimentationChart() {
			 // A single series, so exactly one color and one style follow.
			 String[] titles  = new String[] { "血沉" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 // Built locally from database rows instead of coming from DialogHelper.
			 List<double[]> yvalues= new ArrayList<double[]>();
			 // Collects one double per matching row before copying into a primitive array for the
			 // dataset.
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			// Gets the table accessor from the DAO session that MyApplication provides for this
			// activity.
			BloodsedimentationDao bloodsedimentationDao = MyApplication.getDaoSession(activity).getBloodsedimentationDao(); //获取Dao
			// The user id from the session is the only query filter.
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<Bloodsedimentation> querybuilder =  bloodsedimentationDao.queryBuilder(); //创建查询器
			// Restricts rows to the current user. No ordering is added, so points appear in the
			// order the query returns rows.
			querybuilder.where(BloodsedimentationDao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			// list() runs the query at once and loads every matching row.
			List<Bloodsedimentation> bloodsedimentations = querybuilder.list(); //查找

			 // Without matching rows, values stays empty and the chart is drawn with no points.
			 if(bloodsedimentations!=null && bloodsedimentations.size()>0){
				 Iterator<Bloodsedimentation>iterator_1=bloodsedimentations.iterator();
				 while(iterator_1.hasNext()){
					 Bloodsedimentation bloodsedimentation = iterator_1.next();
					 // Goes through floatValue before widening, so the charted value is the float
					 // form: 36.6 widens to about 36.59999847.
					 values.add((double) bloodsedimentation.getValue().floatValue());
				 }
			 }
			  
	        	   	// The array is sized to the number of rows, so zero rows give a zero-length
	        	   	// series and not an error here.
	        	   	double[] yval=new double[values.size()];
	         	
	         	for(int i =0;i<values.size();i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	// Exactly one array is added, which makes get(0) below always valid for this
	         	// method.
	         	yvalues.add(yval);
			
			 // With no rows this is 0, and the x maximum below becomes 0 + 5 = 5.
			 sampleCount = yvalues.get(0).length;
			 // One index per reading, 0 to sampleCount - 1.
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 // One x array for the one series.
			 xvalues.add(xv);
	        
			 // A single color and style match the single title.
			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 // The sedimentation builder subclass adds nothing of its own.
			 ChartBuilder chartFactory = new BloodSedimentationChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 // With a 20 px text size the left margin is 50 px.
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit mm/h, with the y axis fixed at 0 to 20 whatever the stored values are.
			 ChartBuilder.setChartSettings(renderer, "血沉统计", "次", "mm/h", -0.2, 15.5, 0, 20,
					 Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 0, 20 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		/**
		 * 体温统计图
		 */
		private void showBodyTemperatureChart() {
			 // A single temperature series.
			 String[] titles  = new String[] { "体温" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 List<double[]> yvalues= new ArrayList<double[]>();
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			 
			// Table accessor for temperature rows from the shared DAO session.
			BodyTemperatureDao bodyTemperatureDao = MyApplication.getDaoSession(activity).getBodyTemperatureDao(); //获取Dao
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<BodyTemperature> querybuilder =  bodyTemperatureDao.queryBuilder(); //创建查询器
			// Only the current user's rows; no sort order is requested.
			querybuilder.where(BodyTemperatureDao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			List<BodyTemperature> bodytemperatures = querybuilder.list(); //查找
			 // An empty result leaves values empty and the chart draws no points.
			 if(bodytemperatures!=null && bodytemperatures.size()>0){
				 Iterator<BodyTemperature>iterator_1=bodytemperatures.iterator();
				 while(iterator_1.hasNext()){
					 BodyTemperature temperature = iterator_1.next();
					 // Float narrowing happens before widening to double, as in the other
					 // single-series charts.
					 values.add((double) temperature.getValue().floatValue());
				 }
			 }
			 
			  // Cached size used both to allocate the array and to bound the copy loop.
			  int yval_size =  values.size();
	         double[] yval=new double[yval_size];
	         	
	         	for(int i =0;i<yval_size;i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	yvalues.add(yval);
			
			 // Equals yval_size, because yval is the only array in yvalues.
			 sampleCount = yvalues.get(0).length;
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 xvalues.add(xv);

			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 ChartBuilder chartFactory = new BodyTemperatureChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit ℃ with a fixed y window of 32 to 42.
			 ChartBuilder.setChartSettings(renderer, "体温统计", "次", "℃", -0.2, 15.5, 32, 42, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 32, 42 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		/** 肌酐统计图 */
		private void showCreatinineChart() {
			 // A single creatinine series.
			 String[] titles  = new String[] { "肌酐" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 List<double[]> yvalues= new ArrayList<double[]>();
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			// Table accessor for creatinine rows.
			CreatinineDao creatinineDao = MyApplication.getDaoSession(activity).getCreatinineDao(); //获取Dao
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<Creatinine> querybuilder =  creatinineDao.queryBuilder(); //创建查询器
			querybuilder.where(CreatinineDao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			List<Creatinine> creatinines = querybuilder.list(); //查找
			 // No rows means an empty series and an x maximum of 5.
			 if(creatinines!=null && creatinines.size()>0){
				 Iterator<Creatinine>iterator_1=creatinines.iterator();
				 while(iterator_1.hasNext()){
					 Creatinine creatinine = iterator_1.next();
					 // Uses the float form of the stored value.
					 values.add((double) creatinine.getValue().floatValue());
				 }
			 }
			 int yval_size =  values.size();
	         double[] yval=new double[yval_size];
	         	
	         	for(int i =0;i<yval_size;i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	yvalues.add(yval);
			
			 // The point count equals the number of creatinine rows for this user.
			 sampleCount = yvalues.get(0).length;
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 xvalues.add(xv);
	        
			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 ChartBuilder chartFactory = new CreatinineChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit umol/L, with y fixed at 0 to 200.
			 ChartBuilder.setChartSettings(renderer, "肌酐统计", "次", "umol/L", -0.2, 15.5, 0, 200,
					 Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 0, 200 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		/** 尿蛋白统计图 */
		private void showUrineProteinChart() {
			 // A single urine protein series.
			 String[] titles  = new String[] { "尿蛋白质" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 List<double[]> yvalues= new ArrayList<double[]>();
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			 
			// Table accessor for urine protein rows.
			UrineproteinDao urineproteinDao = MyApplication.getDaoSession(activity).getUrineproteinDao(); //获取Dao
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<Urineprotein> querybuilder =  urineproteinDao.queryBuilder(); //创建查询器
			querybuilder.where(UrineproteinDao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			List<Urineprotein> urineproteins = querybuilder.list(); //查找
			 // An empty result gives an empty series.
			 if(urineproteins!=null && urineproteins.size()>0){
				 Iterator<Urineprotein>iterator_1=urineproteins.iterator();
				 while(iterator_1.hasNext()){
					 Urineprotein urineprotein = iterator_1.next();
					 // Uses the float form of the stored value.
					 values.add((double) urineprotein.getValue().floatValue());
				 }
			 }
			 int yval_size =  values.size();
	         double[] yval=new double[yval_size];
	         	
	         	for(int i =0;i<yval_size;i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	yvalues.add(yval);
			
			 // The point count equals the number of rows found.
			 sampleCount = yvalues.get(0).length;
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 xvalues.add(xv);
	        
			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 ChartBuilder chartFactory = new UrineProteinChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 // Smaller top and right margins than the other charts: 30 top and 20 right, with the
			 // left still at 2.5 times the text size.
			 int[] zhuangbiao=new int[]{30,(int)(textSize*2.5),20,20};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit g/L with y from 0 to 9.9. The same bounds are repeated in setRange below.
			 ChartBuilder.setChartSettings(renderer, "尿蛋白质统计", "次", "g/L", -0.2, 15.5, 0, 9.9, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 0, 9.9 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		
		/** ds-DNA统计图 */
		private void showDsDnaChart() {
			 // A single ds-DNA series.
			 String[] titles  = new String[] { "ds-DNA" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 List<double[]> yvalues= new ArrayList<double[]>();
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			// Table accessor for ds-DNA rows.
			DsdnaDao dsdnaDao = MyApplication.getDaoSession(activity).getDsdnaDao(); //获取Dao
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<Dsdna> querybuilder =  dsdnaDao.queryBuilder(); //创建查询器
			querybuilder.where(DsdnaDao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			List<Dsdna> dsdnas = querybuilder.list(); //查找
			 // No rows means nothing is plotted.
			 if(dsdnas!=null && dsdnas.size()>0){
				 Iterator<Dsdna>iterator_1=dsdnas.iterator();
				 while(iterator_1.hasNext()){
					Dsdna dsDna = iterator_1.next();
					 // Uses the float form of the stored value.
					 values.add((double) dsDna.getValue().floatValue());
				 }
			 }
			 
			  int yval_size =  values.size();
	         double[] yval=new double[yval_size];
	         	
	         	for(int i =0;i<yval_size;i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	yvalues.add(yval);
			
			 // The point count equals the number of rows found.
			 sampleCount = yvalues.get(0).length;
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 xvalues.add(xv);
	        
			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 ChartBuilder chartFactory = new DsDnaChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit IU/mL, with y fixed at 0 to 300.
			 ChartBuilder.setChartSettings(renderer, "ds-DNA", "次", "IU/mL", -0.2, 15.5, 0, 300, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 0, 300 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		
		
		/** 滴度统计图 */
		private void showDropDegreesChart() {
			 // A single titre series.
			 String[] titles  = new String[] { "滴度" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 List<double[]> yvalues= new ArrayList<double[]>();
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			 
			// Table accessor for titre rows.
			DropDegreesDao dropDegreesDao = MyApplication.getDaoSession(activity).getDropDegreesDao(); //获取Dao
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<DropDegrees> querybuilder =  dropDegreesDao.queryBuilder(); //创建查询器
			querybuilder.where(DropDegreesDao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			List<DropDegrees> dropDegrees = querybuilder.list(); //查找
			 // No rows means nothing is plotted.
			 if(dropDegrees!=null && dropDegrees.size()>0){
				 Iterator<DropDegrees>iterator_1=dropDegrees.iterator();
				 while(iterator_1.hasNext()){
					DropDegrees dropDegree = iterator_1.next();
					 // Unlike the other tables this uses intValue, so any fraction the stored type
					 // carries is dropped before plotting: 12.8 would chart as 12.0.
					 values.add((double) dropDegree.getValue().intValue());
				 }
			 }
			 
			  int yval_size =  values.size();
	          double[] yval=new double[yval_size];
	         	
	         	for(int i =0;i<yval_size;i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	yvalues.add(yval);
			
			 // The point count equals the number of titre rows.
			 sampleCount = yvalues.get(0).length;
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 xvalues.add(xv);
	        
			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 ChartBuilder chartFactory = new DropDegreesChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Same unit and 0 to 300 y window as the ds-DNA chart.
			 ChartBuilder.setChartSettings(renderer, "滴度", "次", "IU/mL", -0.2, 15.5, 0, 300, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 0, 300 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		/** 体液统计图 */
		private void showBodyFluidChart() {
			 // Fluid in and fluid out are two series drawn against shared x values.
			 String[] titles  = new String[] { "体液入", "体液出" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 // Index 0 is expected to be intake and index 1 output, matching the titles.
			 List<double[]> yvalues = DialogHelper.getBodyFluidValues(activity);
			 // Logs the number of series at error level.
			 Log.e("mDB.queryPerNum(); values------------>", "values.size()="+yvalues.size());
			
			 // The x values are sized from the intake series only.
			 sampleCount = yvalues.get(0).length;// 这里假设数据个数一样
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 // The same x array is used for both series, so reading i of intake and of output
			 // share x = i.
			 xvalues.add(xv);
			 xvalues.add(xv);
			 
			 // Two colors and styles, one per series, in title order.
			 int[] color = new int[] { Color.BLUE, Color.CYAN };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
					 PointStyle.DIAMOND };
			 ChartBuilder chartFactory = new BodyFluidChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 // Left margin of 2.5 times the text size, as in the blood pressure chart.
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit ml, with y fixed at 0 to 1000.
			 ChartBuilder.setChartSettings(renderer, "体液统计", "次", "ml", -0.2, 15.5, 0, 1000, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 0, 1000 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(activity,
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		
		/**
		 * 补体统计图 C3
		 */
		private void showComplementC3Chart() {
			 // A single complement C3 series.
			 String[] titles  = new String[] { "补体C3" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 List<double[]> yvalues= new ArrayList<double[]>();
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			// Table accessor for C3 rows.
			Complementc3Dao complementc3Dao = MyApplication.getDaoSession(activity).getComplementc3Dao(); //获取Dao
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<Complementc3> querybuilder =  complementc3Dao.queryBuilder(); //创建查询器
			querybuilder.where(Complementc3Dao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			List<Complementc3> complementc3s = querybuilder.list(); //查找
			 // An empty result gives an empty series.
			 if(complementc3s!=null && complementc3s.size()>0){
				 Iterator<Complementc3>iterator_1=complementc3s.iterator();
				 while(iterator_1.hasNext()){
					 Complementc3 complementC3 = iterator_1.next();
					 // Uses the float form of the stored value.
					 values.add((double) complementC3.getValue().floatValue());
				 }
			 }
			 int yval_size =  values.size();
	         double[] yval=new double[yval_size];
	         	
	         	for(int i =0;i<yval_size;i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	yvalues.add(yval);
			
			 // The point count equals the number of C3 rows.
			 sampleCount = yvalues.get(0).length;
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 xvalues.add(xv);

			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 ChartBuilder chartFactory = new ComplementC3ChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit mg/L. The y window of 900 to 1800 is fixed and not derived from the data.
			 ChartBuilder.setChartSettings(renderer, "补体C3统计", "次", "mg/L", -0.2, 15.5, 900, 1800, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 900, 1800 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		
		
		/**
		 * 补体统计图 C4
		 */
		private void showComplementC4Chart() {
			 // A single complement C4 series.
			 String[] titles  = new String[] { "补体C4" };
			 List<double[]> xvalues = new ArrayList<double[]>();
			 
			 final FragmentActivity activity = this.getActivity();
			 List<double[]> yvalues= new ArrayList<double[]>();
			 List<Double> values = new ArrayList<Double>();//用来放存取出来的值的容器
			 
			// Table accessor for C4 rows.
			Complementc4Dao complementc4Dao = MyApplication.getDaoSession(activity).getComplementc4Dao(); //获取Dao
			UserSession user = new UserSession(activity);  //创建session user
			String userid = user.getUserId(); //获取userid
			QueryBuilder<Complementc4> querybuilder =  complementc4Dao.queryBuilder(); //创建查询器
			querybuilder.where(Complementc4Dao.Properties.UserId.eq(userid));//添加查找条件Properties:UserId:userid
			List<Complementc4> complementc4s = querybuilder.list(); //查找
			 // No rows means nothing is plotted.
			 if(complementc4s!=null && complementc4s.size()>0){
				 Iterator<Complementc4>iterator_1=complementc4s.iterator();
				 while(iterator_1.hasNext()){
					 Complementc4 complementc4 = iterator_1.next();
					 // Uses the float form of the stored value.
					 values.add((double) complementc4.getValue().floatValue());
				 }
			 }
			  int yval_size =  values.size();
	          double[] yval=new double[yval_size];
	         	
	         	for(int i =0;i<yval_size;i++){
	         		yval[i]=values.get(i).doubleValue();
	         	}
	         	yvalues.add(yval);
			
			 // The point count equals the number of C4 rows.
			 sampleCount = yvalues.get(0).length;
			 double[] xv=new double[sampleCount];
			 for (int i = 0; i < sampleCount; i++)
				 xv[i] = i;
			 xvalues.add(xv);

			 int[] color = new int[] { Color.BLUE };
			 PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE };
			 ChartBuilder chartFactory = new ComplementC4ChartBuilder(this);
			 /* 加载图表属性(主要针对数值点) */
			 XYMultipleSeriesRenderer renderer = chartFactory.buildRenderer(color, style);
			 float textSize =getResources().getDimensionPixelSize(R.dimen.chart_title_textSize);
			 renderer.setPointSize(textSize);// 设置点的大小
			 int[] zhuangbiao=new int[]{60,(int)(textSize*2.5),20,25};
			 renderer.setMargins(zhuangbiao);
			 int series_count=renderer.getSeriesRendererCount();
			 for (int i = 0; i < series_count; i++) {
				 XYSeriesRenderer renderer2=(XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				 renderer2.setFillPoints(true);
			 }
			 // Unit mg/L, with a fixed y window of 100 to 400.
			 ChartBuilder.setChartSettings(renderer, "补体C4统计", "次", "mg/L", -0.2, 15.5, 100, 400, Color.LTGRAY, Color.LTGRAY);
			 // 设置Y轴数据刻度个数
			 renderer.setXLabels(15);
			 // 设置X轴数据刻度个数
			 renderer.setYLabels(11);
			 // 设置坐标轴限制（xmin,xmax,ymin,ymax）
			 renderer.setRange(new double[] { -0.2, sampleCount + 5, 100, 400 });
			 /* 加载数据集 */
			 XYMultipleSeriesDataset dataSet = chartFactory.buildDataset(titles, xvalues,
					 yvalues);
			 /* 通过以下方法连接绘图 */
			 GraphicalView chartView = ChartFactory.getLineChartView(getActivity(),
					 dataSet, renderer);
			 /* 显示图表 */
			 chartContainer.addView(chartView, new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));

		 }
		
		
		/**
		 * Only delegates to Fragment; no chart state is released or saved.
		 */
		@Override
		public void onPause() {
			super.onPause();
		}

		/**
		 * Only delegates; charts are not rebuilt on resume, only in onCreateView.
		 */
		@Override
		public void onResume() {
			super.onResume();
		}

	/** The chart builders of the measures: ChartBuilder's renderer and dataset. */
	static class BloodPressureChartBuilder extends ChartBuilder {
		/**
		 * The fragment argument is accepted but not stored. The implicit super() call requires
		 * ChartBuilder to have an accessible no-argument constructor.
		 */
		BloodPressureChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members, so it builds the glucose renderer and dataset exactly as ChartBuilder does.
	 */
	static class BloodGlucoseChartBuilder extends ChartBuilder {
		/**
		 * Ignores its argument, like every builder constructor here.
		 */
		BloodGlucoseChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the two-series body fluid chart.
	 */
	static class BodyFluidChartBuilder extends ChartBuilder {
		BodyFluidChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the temperature chart.
	 */
	static class BodyTemperatureChartBuilder extends ChartBuilder {
		BodyTemperatureChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the creatinine chart.
	 */
	static class CreatinineChartBuilder extends ChartBuilder {
		CreatinineChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the sedimentation chart.
	 */
	static class BloodSedimentationChartBuilder extends ChartBuilder {
		BloodSedimentationChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the C3 chart.
	 */
	static class ComplementC3ChartBuilder extends ChartBuilder {
		ComplementC3ChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the C4 chart.
	 */
	static class ComplementC4ChartBuilder extends ChartBuilder {
		ComplementC4ChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the urine protein chart.
	 */
	static class UrineProteinChartBuilder extends ChartBuilder {
		UrineProteinChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the ds-DNA chart.
	 */
	static class DsDnaChartBuilder extends ChartBuilder {
		DsDnaChartBuilder(TendencyFragment fragment) {
		}
	}

	/**
	 * Adds no members; it serves the titre chart.
	 */
	static class DropDegreesChartBuilder extends ChartBuilder {
		DropDegreesChartBuilder(TendencyFragment fragment) {
		}
	}
}

package cn.selbelor.bhrw.healthexam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Hosts the tendency, suggestion and details tabs for body-fluid records, plus a time/date toggle.
 * The toggle writes the static displayMode, which both fragments read.
 */
public class BodyFluidAnalysisActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
	private static final String 	TAG = BodyFluidAnalysisActivity.class.getSimpleName();
	private int 						measureType = R.drawable.item_icon_blood_fluid_analysis;
	private RadioButton 				tendencyButton = null;
	private RadioButton 				suggestButton = null;
	private RadioButton 				detailsButton = null;
	private RadioButton 				timeModeButton = null;
	private RadioButton 				dateModeButton = null;
	/**
	 * Static, so it is shared by every instance and still holds its last value when this activity
	 * is opened again.
	 */
	public static  int 				displayMode = 1;//1表示为时间，0表示为日期
	private int 						suggestType = 0;
	BodyFluidAnalysisActivity$DetailsFragment	detailsFragment = null;	
	BodyFluidTendencyFragment			tendencyFragment = null;
	
	/**
	 * Sums intake minus output per calendar day into balances. retList must be newest first: a
	 * group starts at record i and takes the following records that fall after the start of i's
	 * day. Example: 18:00 in 500, 08:00 out 200, then yesterday 20:00 in 100 gives today 300 and
	 * yesterday 100. A null or empty list leaves balances unchanged.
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
				// Works on a copy so the record's own date is not changed.
				Date today = new Date(d.getTime());
				today.setMinutes(0);
				today.setHours(0);
				today.setSeconds(0);
				today.setTime(today.getTime());
				int k = i+1;
				while(k < retList.size())
				{
					BodyFluid g = retList.get(k);
					Date e = g.getExamDate();
					if(e.after(today))
					{
						dayList.add(g);
						// Moves the outer index past grouped records so each record is counted
						// once.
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
				dayList.clear();
				// The zero-padded key sorts in date order in a TreeMap.
				balances.put(DateFormatUtil.format(f.getExamDate(), "yyyy. MM. dd"), totalIn - totalOut);
				
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checking one radio unchecks its sibling, which also fires this listener. Only the newly
		// checked button acts.
		if (isChecked) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			switch (buttonView.getId()) {
			case R.id.radioTendency:
				// Built fresh each time with the current displayMode. The details fragment is
				// reused instead.
				tendencyFragment = BodyFluidTendencyFragment.newInstance(measureType, displayMode);
				
				transaction.replace(R.id.layout_container,
						tendencyFragment);
				break;
			case R.id.radioSuggest:
				transaction.replace(R.id.layout_container,
						HealthAnalysisActivity$SuggestFragment.newInstance(measureType, suggestType));
				break;
			case R.id.radioDetails:
				if(detailsFragment == null)
				{
					detailsFragment = BodyFluidAnalysisActivity$DetailsFragment.newInstance(measureType, displayMode);
				}
				transaction.replace(R.id.layout_container,detailsFragment);
				break;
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
		
		// Listeners are attached before the setChecked calls below, so those calls load the first
		// tab.
		tendencyButton.setOnCheckedChangeListener(this);
		suggestButton.setOnCheckedChangeListener(this);
		detailsButton.setOnCheckedChangeListener(this);
		timeModeButton.setOnCheckedChangeListener(this);
		dateModeButton.setOnCheckedChangeListener(this);
		
		tendencyButton.setChecked(true);
		timeModeButton.setChecked(true);
		
		enableBackButton();
		setCenterTitle(R.string.blood_fluids);
	}
	
	protected void onResume()
	{
		super.onResume();
	}
}

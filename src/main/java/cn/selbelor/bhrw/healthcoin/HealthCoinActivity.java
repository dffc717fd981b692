/*
 * Hosts the coin task screen. The activity only places HealthTaskFragment in the study_content
 * container, and that fragment swaps among the task, record and exchange tabs. It also hides the
 * title bar's message button and reports page starts and ends to the analytics agent.
 */
package cn.selbelor.bhrw.healthcoin;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.NavigationCallback;
import cn.selbelor.bhrw.common.BaseActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 健康币
 */
public class HealthCoinActivity extends BaseActivity implements NavigationCallback {

    private HealthTaskFragment taskFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthcoin);
		setMessageRightGone();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// taskFragment is null on each new activity, so the fragment is added under tag
		// "healthTask", the tag that the tab switch looks up.
		if (taskFragment == null) {
			taskFragment = new HealthTaskFragment();
			transaction.replace(R.id.study_content, taskFragment, "healthTask");
			
		} else {
			transaction.attach(taskFragment);
		}
		transaction.commit();
	}
	
	
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}

	@Override
	public void onPause() {		
		MobclickAgent.onPageEnd("HealthCoinActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	 
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("HealthCoinActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}

}

package cn.selbelor.bhrw.healthexam;

import android.support.v4.view.ViewPager;

/**
 * Mirrors swipes onto the tab row. activity must be assigned before the first page change, since
 * switchTab reads its fields.
 */
public class HealthExamActivity$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	HealthExamActivity activity;
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions outside 0 to 2 are ignored.
		switch (position) {
		case 0:
			HealthExamActivity.switchTab(activity, 0);
			break;
		case 1:
			HealthExamActivity.switchTab(activity, 1);
			break;
		case 2:
			HealthExamActivity.switchTab(activity, 2);
			break;
		default:
			break;
		}
	}
}

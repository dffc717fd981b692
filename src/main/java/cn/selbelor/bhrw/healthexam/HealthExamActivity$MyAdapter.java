package cn.selbelor.bhrw.healthexam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * Fixed three pages: 0 health tree, 1 dossier, 2 analysis. This is the same order that switchTab
 * uses.
 */
public class HealthExamActivity$MyAdapter extends FragmentStatePagerAdapter {
	final HealthExamActivity activity;
	
	public HealthExamActivity$MyAdapter(HealthExamActivity healthexamactivity, FragmentManager fm) {
		super(fm);
		activity = healthexamactivity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	@Override
	public int getCount() {
		return 3;
	}

	/**
	 * Each call creates a new fragment and stores it in the activity field, so the field refers to
	 * the most recently created page of that kind. The state pager may call this again when it
	 * re-creates a destroyed page.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			activity.treeFragment = new HealthTreeFragment();
			fragment = activity.treeFragment;
			break;
		case 1:
			activity.dossierFragment = new DossierFragment();
			fragment = activity.dossierFragment;
			break;
		case 2:
			activity.analysisFragment =  new HealthAnalysisFragment();
			fragment = activity.analysisFragment;
			break;
		// Not reached while getCount returns 3.
		default:
			activity.analysisFragment =  new HealthAnalysisFragment();
			fragment = activity.analysisFragment;
			break;
		}
		return fragment;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}

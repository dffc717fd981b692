/*
 * Hosts the health tree, dossier and analysis sections, picked with three radio buttons, and also
 * handles the title bar's back and right buttons. onClick swaps a section's fragment into the
 * fragmentawb container. It reuses a fragment found by tag (mHealthTree, mDossier,
 * mHealthAnalysis) through detach and attach, and creates one only on first use. A ViewPager fed
 * by MyAdapter also holds one fragment per section, and touching a radio button moves it to that
 * page. onClick and MyAdapter both assign the fragment fields, and switchTab resumes whichever
 * instances they hold last.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.CheckInfo;
import cn.selbelor.bhrw.dao.greendao.CheckInfoDao;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.right.UserSession;

public class HealthExamActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = HealthExamActivity.class.getSimpleName();
	
	private ViewPager viewPager = null;
	
	TextView titleHealthTree = null;
	TextView titleDossier = null;
	TextView titleAnalysis = null;
	
	RadioButton treeRadio = null;
	RadioButton dossierRadio = null;
	RadioButton analysisRadio = null;
	
	Fragment treeFragment = null;
	Fragment analysisFragment = null;
	Fragment dossierFragment = null;
	
	private FragmentTransaction transaction;
	
	public DossierDao dossierDao = null;
	public CheckInfoDao checkInfoDao = null;
	
	// Marks the tab of the given page as selected and updates the title bar
	static void switchTab(HealthExamActivity activity, int index) {
		switch (index) {
		case 0:
			if (!activity.treeRadio.isPressed()) {
				activity.analysisRadio.setPressed(false);
				// The other titles take this tab's title colors, read before it is set to the
				// selected color below. Reversing that order would give them the selected color
				// too.
				activity.titleAnalysis.setTextColor(activity.titleHealthTree.getTextColors());
				activity.dossierRadio.setPressed(false);
				activity.titleDossier.setTextColor(activity.titleHealthTree.getTextColors());
				activity.treeRadio.setPressed(true);
				activity.titleHealthTree.setTextColor(activity.getResources().getColor(R.color.tab_title_selected));
				if (activity.treeFragment != null) {
					// A direct method call to refresh the fragment, not a lifecycle step run by
					// the fragment manager.
					activity.treeFragment.onResume();
				}
				activity.setCenterTitle(R.string.health_tree);
				activity.setRightIcon(R.drawable.calendar);
				activity.setRightBtnClickedListener(activity);
			}
			break;
		case 1:
			if (!activity.dossierRadio.isPressed()) {
				activity.treeRadio.setPressed(false);
				activity.titleHealthTree.setTextColor(activity.titleDossier.getTextColors());
				activity.analysisRadio.setPressed(false);
				activity.titleAnalysis.setTextColor(activity.titleDossier.getTextColors());
				activity.dossierRadio.setPressed(true);
				activity.titleDossier.setTextColor(activity.getResources().getColor(R.color.tab_title_selected));
				if (activity.dossierFragment != null) {
					// The cast needs dossierFragment to be a DossierFragment, which is the only
					// type onClick and MyAdapter store there.
					activity.dossierFragment.onResume();
					((DossierFragment) activity.dossierFragment).refresh();
				}
				activity.setCenterTitle(R.string.health_dossier);
			}
			break;
		case 2:
			if (!activity.analysisRadio.isPressed()) {
				activity.treeRadio.setPressed(false);
				activity.titleHealthTree.setTextColor(activity.titleAnalysis.getTextColors());
				activity.dossierRadio.setPressed(false);
				activity.titleDossier.setTextColor(activity.titleAnalysis.getTextColors());
				activity.analysisRadio.setPressed(true);
				activity.titleAnalysis.setTextColor(activity.getResources().getColor(R.color.tab_title_selected));
				if (activity.analysisFragment != null) {
					activity.analysisFragment.onResume();
				}
				activity.setCenterTitle(R.string.health_analysis);
				// The analysis tab has no right button.
				activity.clearRightBtn();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Fragments are looked up by tag on every click, overwriting fields MyAdapter may have
		// set, so each branch attaches the instance the manager already holds.
		treeFragment = getSupportFragmentManager().findFragmentByTag("mHealthTree");
		analysisFragment = getSupportFragmentManager().findFragmentByTag("mHealthAnalysis");
		dossierFragment = getSupportFragmentManager().findFragmentByTag("mDossier");
		// All three are detached first, so only the clicked tab's fragment is attached afterwards.
		// For the title bar's buttons the transaction is never committed, so the detaches do not
		// take effect.
		transaction = getSupportFragmentManager().beginTransaction();
		if (treeFragment != null) {
			transaction.detach(treeFragment);
		}
		if (analysisFragment != null) {
			transaction.detach(analysisFragment);
		}
		if (dossierFragment != null) {
			transaction.detach(dossierFragment);
		}
		switch (v.getId()) {
		case R.id.health_tree:
			if (treeFragment != null) {
				transaction.attach(treeFragment);
			} else {
				treeFragment = new HealthTreeFragment();
				// replace adds the new fragment under its tag, so the next click finds it and only
				// attaches it.
				transaction.replace(R.id.fragmentawb, treeFragment, "mHealthTree");
			}
			transaction.commit();
			setCenterTitle(R.string.health_tree);
			setRightIcon(R.drawable.calendar);
			// The calendar button calls back into this onClick, whose right-button case opens
			// CheckInfoEditorActivity.
			setRightBtnClickedListener(this);
			break;
		case R.id.dossier:
			if (dossierFragment != null) {
				transaction.attach(dossierFragment);
			} else {
				dossierFragment = new DossierFragment();
				transaction.replace(R.id.fragmentawb, dossierFragment, "mDossier");
			}
			transaction.commit();
			setCenterTitle(R.string.health_dossier);
			break;
		case R.id.analysis:
			if (analysisFragment != null) {
				transaction.attach(analysisFragment);
			} else {
				analysisFragment = new HealthAnalysisFragment();
				transaction.replace(R.id.fragmentawb, analysisFragment, "mHealthAnalysis");
			}
			transaction.commit();
			setCenterTitle(R.string.health_analysis);
			clearRightBtn();
			break;
		// Reached when the title bar's back button, given this listener in onCreate, has this id.
		case R.id.img_title_left_pic:
			finish();
			break;
		case R.id.img_title_right_pic:
			{
				Intent intent = new Intent(this, CheckInfoEditorActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.health_tree:
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.dossier:
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.analysis:
			viewPager.setCurrentItem(2, true);
			break;
		}
		// Returning false leaves the touch unconsumed, so the click that follows still reaches
		// onClick.
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_exam);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyAdapter(this, getSupportFragmentManager()));
		titleHealthTree = (TextView)findViewById(R.id.titleHealthTree);
		titleDossier = (TextView)findViewById(R.id.titleDossier);
		titleAnalysis = (TextView)findViewById(R.id.titleAnalysis);
		treeRadio = (RadioButton)findViewById(R.id.health_tree);
		dossierRadio = (RadioButton)findViewById(R.id.dossier);
		analysisRadio = (RadioButton)findViewById(R.id.analysis);
		treeRadio.setOnClickListener(this);
		// Only the tree button has its listener when performClick runs, so the first screen is the
		// health tree: its fragment is committed into fragmentawb, and the title and calendar
		// button are set.
		treeRadio.performClick();
		dossierRadio.setOnClickListener(this);
		analysisRadio.setOnClickListener(this);
		dossierDao = MyApplication.getDaoSession(this).getDossierDao();
		checkInfoDao = MyApplication.getDaoSession(this).getCheckInfoDao();
		setLeftIcon(R.drawable.btn_back);
		// Back in the title bar is handled by onClick as well.
		setLeftBtnClickedListener(this);
		UserSession session = new UserSession(this);
		String userId = session.getUserId();
		// Runs after the DAOs are fetched, since it takes dossierDao, with the current session's
		// user id.
		CheckInfo.checkDossierAndInit(this, dossierDao, userId);
	}
	
	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestory");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Gives the pager three pages in tab order: 0 tree, 1 dossier, 2 analysis. getItem makes a new
	 * fragment each time it is asked and stores it in the activity's matching field.
	 */
	static class MyAdapter extends FragmentStatePagerAdapter {
		final HealthExamActivity activity;
	
		public MyAdapter(HealthExamActivity healthexamactivity, FragmentManager fm) {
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
			// With getCount at 3 the pager asks only for 0 to 2; any other position would get an
			// analysis fragment.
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

	/**
	 * Maps a selected page to the same tab index in switchTab; its activity field must be set
	 * before a page change arrives.
	 */
	static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		HealthExamActivity activity;
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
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
}

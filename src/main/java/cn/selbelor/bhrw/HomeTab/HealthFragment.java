package cn.selbelor.bhrw.HomeTab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.CheckInfo;
import cn.selbelor.bhrw.dao.greendao.CheckInfoDao;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.healthexam.CheckInfoEditorActivity;
import cn.selbelor.bhrw.healthexam.DossierFragment;
import cn.selbelor.bhrw.healthexam.HealthAnalysisFragment;
import cn.selbelor.bhrw.healthexam.HealthExamActivity;
import cn.selbelor.bhrw.healthexam.HealthTreeFragment;
import cn.selbelor.bhrw.right.UserSession;

/**
 * Health tab of the main screen. It puts a three-button RadioGroup into the activity's title bar
 * and swaps the child pages inside R.id.tabContainer, finding each page by its tag.
 */
public class HealthFragment extends Fragment implements
		RadioButton.OnClickListener, View.OnTouchListener {
	private String param;
	private ViewPager viewPager = null;
	private RadioButton treeTab = null, dossierTab = null, analysisTab = null;
	private Fragment treeFragment = null, analysisFragment = null,
			dossierFragment = null;
	private View rootView;
	private BaseActivity activity;
	private RadioGroup tabGroup;
	private FragmentTransaction transaction;

	public DossierDao dossierDao = null;
	public CheckInfoDao checkInfoDao = null;

	public static HealthFragment newInstance(String param) {
		HealthFragment fragment = new HealthFragment();
		Bundle args = new Bundle();
		args.putString("param1", param);
		fragment.setArguments(args);
		return fragment;
	}

	public HealthFragment() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param = getArguments().getString("param1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot is required here, because the fragment manager adds the
		// returned view itself.
		rootView = inflater.inflate(R.layout.frag_healthexam, container, false);
		activity = (BaseActivity) getActivity();

		// This group is inflated without a parent because it goes into the title bar through
		// setCenterCustomView, not into rootView.
		tabGroup = (RadioGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.titlebarcentrialmenu, null);

		activity.clearRightBtn();
		activity.setRightIcon(R.drawable.health_icon_add);
		activity.setCenterCustomView(tabGroup);

		treeTab = (RadioButton) tabGroup.findViewById(R.id.healthTab);
		dossierTab = (RadioButton) tabGroup.findViewById(R.id.dossierTab);
		analysisTab = (RadioButton) tabGroup.findViewById(R.id.analysisTab);
		// The listener must be set before performClick. The click then runs onClick, which opens
		// the tree page and installs the right-button listener. onClick also uses the activity
		// field, so that field must already be assigned.
		treeTab.setOnClickListener(this);
		treeTab.performClick();
		dossierTab.setOnClickListener(this);
		analysisTab.setOnClickListener(this);

		dossierDao = MyApplication.getDaoSession(getActivity())
				.getDossierDao();
		checkInfoDao = MyApplication.getDaoSession(getActivity())
				.getCheckInfoDao();
		String userId = (new UserSession(getActivity())).getUserId();
		CheckInfo.checkDossierAndInit(getActivity(), dossierDao, userId);
		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onHiddenChanged(boolean)
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Tabs are hidden and shown rather than recreated, so onCreateView does not run again. The
		// title bar that other tabs changed is restored here.
		if (!hidden) {
			activity.clearRightBtn();
			activity.setRightIcon(R.drawable.health_icon_add);
			activity.setCenterCustomView(tabGroup);
			activity.setRightBtnClickedListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// The pages are looked up by tag on every click, so these fields always reflect what the
		// fragment manager holds right now.
		treeFragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag("mHealthTree");
		analysisFragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag("mHealthAnalysis");
		dossierFragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag("mDossier");
		transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();

		// Every existing page is detached first. Only the chosen one is then attached, or created
		// with its tag on first use.
		if (treeFragment != null) {
			transaction.detach(treeFragment);
		}
		if (analysisFragment != null) {
			transaction.detach(analysisFragment);
		}
		if (dossierFragment != null) {
			transaction.detach(dossierFragment);
		}
		switch (view.getId()) {
		case R.id.healthTab:
			if (treeFragment != null) {
				transaction.attach(treeFragment);
			} else {
				treeFragment = new HealthTreeFragment();
				transaction.replace(R.id.tabContainer, treeFragment,
						"mHealthTree");
			}
			// Each tab branch commits on its own. The right-button and default branches never
			// commit, so their detaches are dropped and the current page stays visible.
			transaction.commit();
			activity.setRightIcon(R.drawable.health_icon_add);
			activity.setRightBtnClickedListener(this);
			break;
		case R.id.dossierTab:
			if (dossierFragment != null) {
				transaction.attach(dossierFragment);
			} else {
				dossierFragment = new DossierFragment();
				transaction.replace(R.id.tabContainer, dossierFragment,
						"mDossier");
			}
			transaction.commit();
			activity.clearRightBtn();
			break;
		case R.id.analysisTab:
			if (analysisFragment != null) {
				transaction.attach(analysisFragment);
			} else {
				analysisFragment = new HealthAnalysisFragment();
				transaction.replace(R.id.tabContainer, analysisFragment,
						"mHealthAnalysis");

			}
			transaction.commit();
			activity.clearRightBtn();
			break;
		// Clicks from the activity's right button arrive here through setRightBtnClickedListener.
		case R.id.img_title_right_pic:
			Intent intent = new Intent(getActivity(),
					CheckInfoEditorActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.healthTab:
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.dossierTab:
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.analysisTab:
			viewPager.setCurrentItem(2, true);
			break;
		default:
			break;
		}

		return false;
	}

	private static final String TAG = HealthExamActivity.class.getSimpleName();

}

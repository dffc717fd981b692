package cn.selbelor.bhrw.HomeTab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.community.ClassArrayReceiver;
import cn.selbelor.bhrw.community.MyCommunityFragment;
import cn.selbelor.bhrw.community.TotalFragment;
import cn.selbelor.bhrw.community.ViewPagerAdapter;

/**
 * Community tab: two pages, the user's board (MyCommunityFragment) and all boards
 * (TotalFragment), and a title-bar button that posts into the user's board.
 */
public class CircleFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private BaseActivity activity;
	private ViewPager pager;
	private View myTab;
	private View allTab;
	private MyCommunityFragment myBoard;
	private TotalFragment allBoards;
	private ClassArrayReceiver poster;

	public static CircleFragment newInstance(String param) {
		CircleFragment fragment = new CircleFragment();
		Bundle args = new Bundle();
		args.putString("param1", param);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle, container, false);
		activity = (BaseActivity) getActivity();
		poster = new ClassArrayReceiver(activity);
		pager = (ViewPager) view.findViewById(R.id.circle_pager);
		myTab = view.findViewById(R.id.circle_tab_my);
		allTab = view.findViewById(R.id.circle_tab_all);
		myTab.setOnClickListener(this);
		allTab.setOnClickListener(this);
		myTab.setSelected(true);
		pager.addOnPageChangeListener(this);
		// The pages live without a container: their views go into the pager.
		myBoard = (MyCommunityFragment) getChildFragmentManager().findFragmentByTag("my");
		allBoards = (TotalFragment) getChildFragmentManager().findFragmentByTag("all");
		if (myBoard == null) {
			myBoard = MyCommunityFragment.newInstance("", null);
			allBoards = TotalFragment.newInstance("", null);
			getChildFragmentManager().beginTransaction().add(myBoard, "my").add(allBoards, "all").commitNow();
		}
		showTitle();
		return view;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The pages' views exist from here on.
		pager.setAdapter(new ViewPagerAdapter(Arrays.asList(myBoard.getView(), allBoards.getView())));
	}

	@Override
	public void onResume() {
		super.onResume();
		poster.register();
	}

	@Override
	public void onPause() {
		super.onPause();
		poster.unregister();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The title bar is shared with the other tabs.
		if (!hidden) {
			showTitle();
		}
	}

	private void showTitle() {
		activity.clearRightBtn();
		activity.setCenterTitle(R.string.community_title);
		activity.setRightText(R.string.posting_title);
		activity.setRightBtnClickedListener(poster);
	}

	/** Brings the threads posted since onto the user's board. */
	public void refreshData() {
		myBoard.onRefresh();
	}

	public void onClick(View v) {
		pager.setCurrentItem(v == myTab ? 0 : 1);
	}

	public void onPageSelected(int position) {
		myTab.setSelected(position == 0);
		allTab.setSelected(position == 1);
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * Shows a paged list of users for one city, narrowed by gender, distance and age filters picked in
 * a popup under a four-tab strip. Each request goes out through loadPage with a CityLoadCallback
 * that remembers its page number. The callback parses the reply and posts it to CityHandler, which
 * closes the progress dialog and hands the result to UserListAdapter together with dataList, the
 * rows gathered so far. The field page holds the next page to ask for, so every load is written as
 * loadPage(page++), and refreshes and filter changes set it back to 1 before reloading. The
 * fragment also listens to the title's radio group and swaps itself with the recommend and group
 * fragments.
 */
package cn.selbelor.bhrw.city;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.self.ChooseproviActivity;
import cn.selbelor.bhrw.app.UserInfoActivity;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSONArray;

public class CityFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
		RadioGroup.OnCheckedChangeListener, XListViewListener {
	static final String TAG = CityFragment.class.getSimpleName();
	private View rootView = null;
	XListView listView = null;

	/**
	 * Next page number to request. It starts at 1, and each load passes the current value and then
	 * adds one, so after the first load in onCreateView it is 2.
	 */
	int page;
	UserListAdapter adapter = null;
	/**
	 * The "data" array from the latest reply that carried an object; onRefresh clears dataList
	 * only once this has been set.
	 */
	JSONArray resultList = null;
	/**
	 * Rows gathered over all loaded pages, passed to adapter.showPage on every reply and cleared
	 * when the list restarts from page 1.
	 */
	JSONArray dataList = null;

	private TextView tabOne;
	private TextView tabTwo;
	private TextView tabThree;
	private TextView tabFour;

	/**
	 * Slot, 0 to 3, where the indicator last came to rest; onClick animates from this slot to the
	 * tapped one.
	 */
	int tabState = 0;

	ImageView indicator;
	/**
	 * Width in pixels of the cp_margin bitmap; together with indicatorOffset it fixes the step
	 * between tab slots.
	 */
	private int indicatorWidth;
	/**
	 * Left margin that centres the bitmap in a quarter of the screen width.
	 */
	private int indicatorOffset;
	private Boolean firstLoad;

	GenderFilter genderFilter = null;
	DistanceFilter distanceFilter;
	AgeFilter ageFilter;

	/**
	 * Filter values sent with every load. Distance and age are "low,high" pairs, gender is "1" or
	 * "2", and row 0 of each filter maps to the empty string.
	 */
	String distanceRange = "";
	String genderValue = "";
	String ageRange = "";

	private int screenWidth;
	private int screenHeight;
	/**
	 * Which filter popup to show: 0 gender, 1 distance, 2 age. The search tab leaves it unchanged.
	 */
	private int selectedTab;
	/**
	 * Popup contents indexed by selectedTab, filled in onCreateView in the order gender, distance,
	 * age.
	 */
	private ArrayList<RelativeLayout> filterViews = new ArrayList<RelativeLayout>();
	PopupWindow filterPopup;

	MyProgressDialog progressDialog;
	int unusedCounter;
	String cityCode;
	String cityName;

	private CityChangeReceiver cityChangeReceiver;
	Handler handler = new CityHandler(this);

	View.OnClickListener rightClickListener = new RightButtonListener(this);

	private FragmentManager fragmentManager;
	private CityFragment cityFragment;
	private RecommendFragment recommendFragment;
	private GroupFragment groupFragment;
	private FragmentTransaction transaction;
	private String weibaId;

	/**
	 * Asks for one page of users with the current filters and city. The callback keeps the page
	 * number so the handler can tell which request a reply belongs to.
	 */
	void loadPage(int page) {
		ApiClient.getInstance().loadUsers(weibaId, page, "", ageRange,
				distanceRange, genderValue, cityName,
				new CityLoadCallback(this, page));
	}

	// Applies the value picked in one of the filter popups and reloads from
	// the first page; position -1 carries a custom range in customRange.
	void applyFilter(int position, View filterView, String customRange) {
		// The spinner stays until CityHandler gets the reply. The indicator is hidden, and
		// highlightTab(0) turns every tab grey.
		showProgress();
		indicator.setVisibility(View.GONE);
		highlightTab(0);
		if (filterView instanceof GenderFilter) {
			// Rows 0, 1 and 2 of the gender list map to "", "1" and "2"; a larger position leaves
			// genderValue as it was.
			String[] values = { "", "1", "2" };
			if (position < values.length) {
				genderValue = values[position];
			}
		} else if (filterView instanceof DistanceFilter) {
			// Row n picks the n-th pair, so row 3 gives "25,30". Position -1 takes the typed range
			// instead: a low of 50 with an empty high field arrives as "50,0", the same form as
			// the last preset.
			String[] values = { "", "0,20", "20,25", "25,30", "30,35",
					"35,40", "40,45", "45,50", "50,0" };
			if (position < values.length && position != -1) {
				distanceRange = values[position];
			} else if (position == -1) {
				distanceRange = customRange;
			}
		} else if (filterView instanceof AgeFilter) {
			// Same scheme as distance, with age pairs: row 2 gives "1,3".
			String[] values = { "", "0,1", "1,3", "3,10", "10,20", "20,30",
					"30,40", "40,50", "50,0" };
			if (position < values.length && position != -1) {
				ageRange = values[position];
			} else if (position == -1) {
				ageRange = customRange;
			}
		}
		// The popup does not exist yet if no filter tab has been tapped.
		if (filterPopup != null) {
			filterPopup.dismiss();
		}
		// Restarts from page 1 with an empty list; after the call page is 2, ready for load-more.
		page = 1;
		if (dataList != null && dataList.size() != 0)
			dataList.clear();
		loadPage(page++);
	}

	/**
	 * Setting the field to null makes the next showProgress build a new dialog.
	 */
	void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Detaches each of the three tagged fragments that exist, then attaches the chosen one. The
	 * first time, it adds the chosen one with replace into city_fragment_fl under its tag, so
	 * later switches find it by tag. Attaching this fragment again runs onCreateView anew, which
	 * reloads from page 1.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		fragmentManager = getActivity().getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		cityFragment = (CityFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("city");
		if (cityFragment != null) {
			transaction.detach(cityFragment);
		}

		recommendFragment = (RecommendFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("recommend");
		if (recommendFragment != null) {
			transaction.detach(recommendFragment);
		}

		groupFragment = (GroupFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("group");
		if (groupFragment != null) {
			transaction.detach(groupFragment);
		}
		switch (checkedId) {
		case R.id.nearby_rb:
			if (cityFragment != null) {
				transaction.attach(cityFragment);
			} else {
				cityFragment = new CityFragment();
				transaction.replace(R.id.city_fragment_fl, cityFragment, "city");
			}
			transaction.commit();
			break;
		case R.id.recommend_rb:
			if (recommendFragment != null) {
				transaction.attach(recommendFragment);
			} else {
				recommendFragment = new RecommendFragment();
				transaction.replace(R.id.city_fragment_fl, recommendFragment,
						"recommend");
			}
			transaction.commit();
			break;
		case R.id.group_chat_rb:
			if (groupFragment != null) {
				transaction.attach(groupFragment);
			} else {
				groupFragment = new GroupFragment();
				transaction.replace(R.id.city_fragment_fl, groupFragment,
						"group");
			}
			transaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Animation animation = null;
		// One slot is a quarter of the screen: the bitmap width plus the margin on both sides.
		// With a 720-pixel screen and a 100-pixel bitmap, the offset is (180 - 100) / 2 = 40 and
		// moveWidth is 100 + 80 = 180.
		int moveWidth = (indicatorWidth + indicatorOffset * 2);
		switch (v.getId()) {
		case R.id.city:
			selectedTab = 0;
			indicator.setVisibility(View.VISIBLE);
			highlightTab(R.id.city);
			// Animates from the old slot's x to slot 0. Tapping the tab already selected builds no
			// animation, and the indicator stays where it is.
			if (tabState == 1) {
				animation = new TranslateAnimation(moveWidth, 0, 0, 0);
			} else if (tabState == 2) {
				animation = new TranslateAnimation(2 * moveWidth, 0, 0, 0);
			} else if (tabState == 3) {
				animation = new TranslateAnimation(3 * moveWidth, 0, 0, 0);
			}
			tabState = 0;
			// Opens this tab's filter, or closes the popup if it is already showing.
			togglePopup();
			break;
		case R.id.distance:
			selectedTab = 1;
			indicator.setVisibility(View.VISIBLE);
			highlightTab(R.id.distance);
			// From slot 0 the start is indicatorOffset rather than 0.
			if (tabState == 0) {
				animation = new TranslateAnimation(indicatorOffset, moveWidth,
						0, 0);
			} else if (tabState == 2) {
				animation = new TranslateAnimation(2 * moveWidth, moveWidth, 0,
						0);
			} else if (tabState == 3) {
				animation = new TranslateAnimation(3 * moveWidth, moveWidth, 0,
						0);
			}
			tabState = 1;
			togglePopup();
			break;
		case R.id.age:
			selectedTab = 2;
			indicator.setVisibility(View.VISIBLE);
			highlightTab(R.id.age);
			if (tabState == 0) {
				animation = new TranslateAnimation(indicatorOffset,
						2 * moveWidth, 0, 0);
			} else if (tabState == 1) {
				animation = new TranslateAnimation(moveWidth, 2 * moveWidth, 0,
						0);
			} else if (tabState == 3) {
				animation = new TranslateAnimation(3 * moveWidth,
						2 * moveWidth, 0, 0);
			}
			tabState = 2;
			togglePopup();
			break;
		// Search moves the indicator to slot 3 but hides it. It keeps selectedTab and opens the
		// search screen instead of a popup.
		case R.id.search:
			indicator.setVisibility(View.GONE);
			highlightTab(R.id.search);

			if (tabState == 0) {
				animation = new TranslateAnimation(indicatorOffset,
						3 * moveWidth, 0, 0);
			} else if (tabState == 1) {
				animation = new TranslateAnimation(moveWidth, 3 * moveWidth, 0,
						0);
			} else if (tabState == 2) {
				animation = new TranslateAnimation(2 * moveWidth,
						3 * moveWidth, 0, 0);
			}
			tabState = 3;

			startActivity(new Intent(getActivity(), CitySearchActivity.class));
			break;
		default:
			break;
		}
		// Fill-after keeps the indicator at its end position once the 300 ms move is over.
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(300);
			indicator.startAnimation(animation);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_city, null);
		View view = rootView;

		// Each time the view is built, the list starts over at page 1 with a spinner until the
		// first reply.
		showProgress();
		firstLoad = true;
		page = 1;
		cityName = ApiClient.getInstance().getCity();
		// Falls back to a fixed city name. The title shows the first two characters, so the name
		// must be at least two characters long.
		if (cityName == null || cityName.equals(""))
			cityName = "厦门市";
		((BaseActivity) getActivity()).clearLeftBtn();
		((BaseActivity) getActivity()).clearRightBtn();
		((BaseActivity) getActivity()).setRightTextWithArrow(
				cityName.substring(0, 2), true);
		((BaseActivity) getActivity()).setRightBtnClickedListener(rightClickListener);

		// The nav bar radio group sits in the activity's title, and its changes come to
		// onCheckedChanged.
		RadioGroup rg = (RadioGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.main_tab_nav_bar, null);
		((BaseActivity) getActivity()).setCenterCustomView(rg);
		rg.setOnCheckedChangeListener(this);

		UserSession session = new UserSession(getActivity());
		weibaId = session.getWeibaId();
		Log.e("weiba_id--->", weibaId);

		tabOne = (TextView) view.findViewById(R.id.city);
		tabTwo = (TextView) view.findViewById(R.id.distance);
		tabThree = (TextView) view.findViewById(R.id.age);
		tabFour = (TextView) view.findViewById(R.id.search);
		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);
		tabThree.setOnClickListener(this);
		tabFour.setOnClickListener(this);

		WindowManager manager = getActivity().getWindowManager();

		// The screen size becomes the popup size in togglePopup.
		screenWidth = manager.getDefaultDisplay().getWidth();
		screenHeight = manager.getDefaultDisplay().getHeight();
		listView = (XListView) view.findViewById(R.id.user_list);
		// Pull-down calls onRefresh and pull-up calls onLoadMore.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new UserListAdapter(getActivity());
		listView.setAdapter(adapter);

		// The list must exist before the first reply reaches CityHandler.
		dataList = new JSONArray();
		loadPage(page++);

		// The indicator takes a quarter of the screen, and its image is shifted by indicatorOffset
		// so the bitmap sits centred under the first tab. It stays invisible until a tab is
		// tapped.
		indicator = (ImageView) rootView.findViewById(R.id.cursor);
		indicator.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams indicatorLp = indicator.getLayoutParams();
		indicatorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.cp_margin).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		indicatorLp.width = screenW / 4;
		indicator.setLayoutParams(indicatorLp);
		indicatorOffset = (screenW / 4 - indicatorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(indicatorOffset, 0);
		indicator.setImageMatrix(matrix);

		genderFilter = new GenderFilter(getActivity(), new String[] { "不限",
				"男", "女" });
		// Distance and age filters are each wrapped in a RelativeLayout, while the gender filter
		// goes into the list as it is. togglePopup shows whichever entry selectedTab picks.
		RelativeLayout rl = new RelativeLayout(getActivity());
		distanceFilter = new DistanceFilter(getActivity());
		rl.addView(distanceFilter);

		RelativeLayout rl1 = new RelativeLayout(getActivity());
		ageFilter = new AgeFilter(getActivity());
		rl1.addView(ageFilter);

		filterViews.add(genderFilter);
		filterViews.add(rl);
		filterViews.add(rl1);
		// Each listener passes its own filter view, so applyFilter's instanceof checks choose the
		// right value table.
		genderFilter.setFilterListener(new GenderFilterListener(this));
		distanceFilter.setFilterListener(new DistanceFilterListener(this));
		ageFilter.setFilterListener(new AgeFilterListener(this));
		cityChangeReceiver = new CityChangeReceiver(this);
		// A city change and a follow change both end in onRefresh; see CityChangeReceiver.
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION");
		itFilter.addAction("cn.selbelor.bhrw.FRIENDE_FOLLOW_CHANGE");
		// This registration is paired with the unregister in onDestroyView.
		getActivity().registerReceiver(cityChangeReceiver, itFilter);
		return rootView;
	}

	/**
	 * Runs whenever the view goes away, including on a detach from onCheckedChanged. A detached
	 * list gets no broadcasts until onCreateView registers again.
	 */
	@Override
	public void onDestroyView()
	{
		if(cityChangeReceiver!=null)
		{
			getActivity().unregisterReceiver(cityChangeReceiver);
		}
		super.onDestroyView();
	};

	/**
	 * togglePopup sets this listener only when a tab tap closes the popup. Removing it here means
	 * later closes, by an outside touch or by applyFilter, do not call back.
	 */
	@Override
	public void onDismiss() {
		filterPopup.setOnDismissListener(null);

	}

	/**
	 * The adapter is asked for row pos - 1. A tap whose row it rejects with
	 * IndexOutOfBoundsException does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		try {
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			intent.putExtra("uid", adapter.getItem(pos - 1).toString());
			startActivity(intent);
		} catch (IndexOutOfBoundsException ex) {
			return;
		}
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page with the current filters.
		loadPage(page++);

	}

	@Override
	public void onRefresh() {
		// Goes back to page 1. dataList is cleared only after some reply has set resultList.
		page = 1;
		if (resultList != null && dataList.size() != 0)
			dataList.clear();
		loadPage(page++);
	}

	/**
	 * Builds the popup once: screen-sized, with a translucent backdrop, focusable and closed by
	 * touches outside it. When hidden, it swaps in the selected tab's filter and drops it below
	 * the indicator; when showing, it closes it, so tapping a tab twice opens and then closes.
	 */
	private void togglePopup() {
		if (filterPopup == null) {
			filterPopup = new PopupWindow(filterViews.get(selectedTab),
					screenWidth, screenHeight);
			filterPopup.setAnimationStyle(R.style.PopupAnimation);
			filterPopup.setFocusable(true);
			filterPopup.setOutsideTouchable(true);
			filterPopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			filterPopup
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		if (!filterPopup.isShowing()) {
			int preTab = selectedTab;

			filterViews.get(selectedTab).getChildAt(0);

			if (filterPopup.getContentView() != filterViews.get(preTab))
				filterPopup.setContentView(filterViews.get(preTab));

			filterPopup.showAsDropDown(indicator, 0, 0);
		} else {
			filterPopup.setOnDismissListener(this);
			filterPopup.dismiss();

			filterViews.get(selectedTab).getChildAt(0);
		}

	}

	/**
	 * Takes 0 or one of the four tab view ids. The named tab turns blue and the rest grey, 0 turns
	 * all grey, and other values change nothing.
	 */
	void highlightTab(int tab) {
		switch (tab) {
		case 0:
			tabOne.setTextColor(Color.parseColor("#666666"));
			tabTwo.setTextColor(Color.parseColor("#666666"));
			tabThree.setTextColor(Color.parseColor("#666666"));
			tabFour.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.city:
			tabOne.setTextColor(Color.parseColor("#197fef"));
			tabTwo.setTextColor(Color.parseColor("#666666"));
			tabThree.setTextColor(Color.parseColor("#666666"));
			tabFour.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.distance:
			tabOne.setTextColor(Color.parseColor("#666666"));
			tabTwo.setTextColor(Color.parseColor("#197fef"));
			tabThree.setTextColor(Color.parseColor("#666666"));
			tabFour.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.age:
			tabOne.setTextColor(Color.parseColor("#666666"));
			tabTwo.setTextColor(Color.parseColor("#666666"));
			tabThree.setTextColor(Color.parseColor("#197fef"));
			tabFour.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.search:
			tabOne.setTextColor(Color.parseColor("#666666"));
			tabTwo.setTextColor(Color.parseColor("#666666"));
			tabThree.setTextColor(Color.parseColor("#666666"));
			tabFour.setTextColor(Color.parseColor("#197fef"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reuses the current dialog, or builds one after dismissProgress has cleared it.
	 */
	void showProgress() {
		if (progressDialog == null)
			progressDialog = MyProgressDialog.createDialog(getActivity());
		progressDialog.show();
	}

	/** What a filter popup reports: the picked row, or -1 with a "low,high" range typed in. */
	interface FilterListener {
		void onFilter(int position, String customRange);
	}

	/** A list of choices in a popup; with a range, also two number fields for one's own range. */
	static class ChoiceFilter extends RelativeLayout {
		FilterListener listener;

		ChoiceFilter(Context context, String[] labels, boolean range) {
			super(context);
			// Inflates range_filter with this view as parent, so its children become this layout's
			// own.
			View view = LayoutInflater.from(context).inflate(R.layout.range_filter, this);
			ListView list = (ListView) view.findViewById(R.id.filter_list);
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (listener != null)
						listener.onFilter(position, null);
				}
			});
			// The typed-range row shows only for filters built with range true; the gender filter
			// hides it.
			view.findViewById(R.id.filter_range).setVisibility(range ? View.VISIBLE : View.GONE);
			final EditText low = (EditText) view.findViewById(R.id.range_low);
			final EditText high = (EditText) view.findViewById(R.id.range_high);
			view.findViewById(R.id.range_ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null)
						listener.onFilter(-1, number(low) + "," + number(high));
				}
			});
		}

		static int number(EditText field) {
			// An empty field counts as 0. Text that is not a whole number makes parseInt throw
			// NumberFormatException.
			String text = field.getText().toString().trim();
			return text.length() == 0 ? 0 : Integer.parseInt(text);
		}

		void setFilterListener(FilterListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Has no typed range. Its labels come from onCreateView and must stay in the order of
	 * applyFilter's "", "1", "2".
	 */
	static class GenderFilter extends ChoiceFilter {
		GenderFilter(Context context, String[] labels) {
			super(context, labels, false);
		}
	}

	/** Distances in the order of applyFilter's values. */
	static class DistanceFilter extends ChoiceFilter {
		DistanceFilter(Context context) {
			super(context, new String[] { "不限", "20公里以内", "20-25公里", "25-30公里", "30-35公里",
					"35-40公里", "40-45公里", "45-50公里", "50公里以上" }, true);
		}
	}

	/** Ages in the order of applyFilter's values. */
	static class AgeFilter extends ChoiceFilter {
		AgeFilter(Context context) {
			super(context, new String[] { "不限", "1岁以下", "1-3岁", "3-10岁", "10-20岁", "20-30岁",
					"30-40岁", "40-50岁", "50岁以上" }, true);
		}
	}

	/**
	 * The three listener classes differ only in which filter view they hand to applyFilter.
	 */
	static class GenderFilterListener implements FilterListener {
		final CityFragment fragment;

		GenderFilterListener(CityFragment fragment) {
			this.fragment = fragment;
		}

		public void onFilter(int position, String customRange) {
			fragment.applyFilter(position, fragment.genderFilter, customRange);
		}
	}

	static class DistanceFilterListener implements FilterListener {
		final CityFragment fragment;

		DistanceFilterListener(CityFragment fragment) {
			this.fragment = fragment;
		}

		public void onFilter(int position, String customRange) {
			fragment.applyFilter(position, fragment.distanceFilter, customRange);
		}
	}

	static class AgeFilterListener implements FilterListener {
		final CityFragment fragment;

		AgeFilterListener(CityFragment fragment) {
			this.fragment = fragment;
		}

		public void onFilter(int position, String customRange) {
			fragment.applyFilter(position, fragment.ageFilter, customRange);
		}
	}

	/** Another city reloads the list for it; a follow or unfollow reloads it too. */
	static class CityChangeReceiver extends BroadcastReceiver {
		final CityFragment fragment;

		CityChangeReceiver(CityFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION".equals(intent.getAction())) {
				// The picker's broadcast carries the new city's name and id, and the title again
				// shows the first two characters.
				fragment.cityName = intent.getStringExtra("city_name");
				fragment.cityCode = intent.getStringExtra("city_id");
				((BaseActivity) fragment.getActivity()).setRightTextWithArrow(
						fragment.cityName.substring(0, 2), true);
				fragment.showProgress();
			}
			// Both actions reload the list from page 1; only a city change shows the spinner here.
			fragment.onRefresh();
		}
	}

	/**
	 * Handles each parsed reply. msg.what is the page that was requested, and msg.obj is the
	 * parsed reply, which may be null.
	 */
	static class CityHandler extends Handler {
		final CityFragment fragment;

		CityHandler(CityFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.dismissProgress();
			// A page that failed is asked for again by the next load-more.
			if (msg.obj == null && fragment.page == msg.what + 1)
				fragment.page = msg.what;
			// For example, if page 3 was requested, page was 4 and is set back to 3 when the reply
			// has no object. Only a reply with an object replaces resultList.
			if (msg.obj != null)
				fragment.resultList = ((com.alibaba.fastjson.JSONObject) msg.obj).getJSONArray("data");
			// The adapter gets the message, the shared dataList and the list view; what it adds or
			// shows is decided in UserListAdapter.
			fragment.adapter.showPage(msg, fragment.dataList, fragment.listView);
		}
	}

	/**
	 * Parses the reply on whatever thread ApiClient calls it from and posts the result to the
	 * fragment's handler. CityHandler therefore runs on the looper the handler was created with.
	 */
	static class CityLoadCallback implements ResponseCallback {
		final CityFragment fragment;
		final int page;

		CityLoadCallback(CityFragment fragment, int page) {
			this.fragment = fragment;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			fragment.handler.obtainMessage(page, UserListAdapter.parsePage(status, body)).sendToTarget();
		}
	}

	/** The city on the title opens the province and city picker, for this list only. */
	static class RightButtonListener implements View.OnClickListener {
		final CityFragment fragment;

		RightButtonListener(CityFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			Intent intent = new Intent(fragment.getActivity(), ChooseproviActivity.class);
			intent.putExtra("fuid", "city");
			fragment.startActivity(intent);
		}
	}
}

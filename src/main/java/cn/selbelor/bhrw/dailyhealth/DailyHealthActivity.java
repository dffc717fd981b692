/*
 * Shows one health article per day in a ViewPager, with a header for the selected day, a pop-up
 * month calendar and buttons to step a day back or forward. Each fetchMessages request goes
 * through ApiClient. MessagesCallback parses the reply and posts the articles to MessageHandler,
 * which appends them to messages, builds a new DailyKnowPagerAdapter over the whole list and pages
 * to selectedDate. updateHeader sets selectedDate, and scrollToDate, showCalendar and the next-day
 * button read it. Paging to a day whose neighbouring days are not held fetches them.
 */
package cn.selbelor.bhrw.dailyhealth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.app.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.customview.KCalendar;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

/**
 * 每日一知
 * 
 */
public class DailyHealthActivity extends BaseActivity implements View.OnClickListener {
	static final String TAG = DailyHealthActivity.class.getSimpleName();
	Context context = null;
	
	SimpleDateFormat titleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	
	/**
	 * scrollToDate pages to the article of this day, and the next-day button stops once this is
	 * today.
	 */
	Date selectedDate = new Date();   //当前选中日期
	
	KCalendar calendarView = null;
	LinearLayout calendarContainer = null;
	private LinearLayout headerLayout = null;
	
	LinearLayout centerTitleView = null;
	TextView yearMonthText = null;
	private ImageButton prevMonthButton = null;
	private ImageButton nextMonthButton = null;
	private Button shareButton = null;
	
	private TextView dateText = null;
	private ImageButton leftArrowButton = null;
	private ImageButton rightArrowButton = null;
	
	ViewPager viewPager = null;
	DailyKnowPagerAdapter pagerAdapter = null;
	/**
	 * Every article received is appended here, repeats included. The adapter built from this list
	 * keeps one article per day, sorted, so its list can differ from this one in length and order.
	 * Pages are therefore looked up through pagerAdapter.getMessages().
	 */
	List<JSONObject> messages = new ArrayList<JSONObject>();

	private MyProgressDialog progressDialog;
	
	Handler handler = new MessageHandler(this);
	
	
	/**
	 * 加载指定日期的数据，position参数不使用
	 */
	static void loadMessagesFor(DailyHealthActivity activity, Date date, int position) {
		activity.loadMessages(date);
	}
	
	/**
	 * 显示或隐藏日历
	 */
	static void showCalendar(DailyHealthActivity activity, boolean show) {
		// Showing the calendar puts the month bar in the title and points the calendar at
		// selectedDate. Date.getYear() counts from 1900 and getMonth() from 0, hence the +1900 and
		// +1.
		if (show) {
			activity.calendarContainer.setVisibility(View.VISIBLE);
			activity.setCenterCustomView(activity.centerTitleView);
			activity.calendarView.invalidate();
			activity.calendarView.setSelectedDate(activity.selectedDate);
			activity.calendarView.setYearMonth(activity.selectedDate.getYear() + 1900, activity.selectedDate.getMonth() + 1);
			Log.e(TAG, "showCalendar view");
		} else {
			activity.calendarContainer.setVisibility(View.INVISIBLE);
			activity.setCenterTitle(R.string.first_title_01);
		}
	}
	
	/**
	 * 更新标题栏上显示的日期
	 * @param date
	 */
	final void updateHeader(Date date) {
		// Replies are paged to this day by scrollToDate, so the header must be updated before the
		// request for a new day returns.
		this.selectedDate = date;
		this.dateText.setText(titleDateFormat.format(selectedDate));
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		yearMonthText.setText(calendar.get(Calendar.YEAR) + "年" + (1 + calendar.get(Calendar.MONTH)) + "月");
	}
	
	/**
	 * 加载指定日期的数据
	 * @param date
	 */
	final void loadMessages(Date date) {
		// The account string, or the user id when it is null, is parsed as a decimal int.
		// Integer.parseInt throws NumberFormatException if the string is not one.
		String account = new UserSession(this).getString(0);
		int uid = Integer.parseInt(account == null ? new UserSession(this).getUserId() : account);
		
		fetchMessages(date);
		
		// 同时取前一天、后一天的数据
		Date otherDate = new Date();
		
		// One day is a fixed 86,400,000 ms, which still fits in an int. The three requests are
		// independent and may answer in any order, and each answer rebuilds the pager.
		otherDate.setTime(date.getTime() - 1000*60*60*24);
		fetchMessages(otherDate);
		
		otherDate.setTime(date.getTime() + 1000*60*60*24);
		fetchMessages(otherDate);
	}
	
	/**
	 * 请求指定日期的数据
	 * @param date
	 */
	final void fetchMessages(Date date) {
		// Every request shows the one shared dialog. The first reply to finish dismisses it and
		// clears the field, so later replies find nothing to hide.
		showProgress();
		
		String account = new UserSession(this).getString(0);
		
		int uid = Integer.parseInt(account == null ? new UserSession(this).getUserId() : account);
		
		String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		ApiClient.getInstance().requestMessages(uid, dateStr, new MessagesCallback(DailyHealthActivity.this));
	}
	
	final void showProgress() {
		// The dialog is created lazily because hideProgress drops it, so the next request builds a
		// new one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(context);
		}
		progressDialog.show();
	}
	
	final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * send_time is in seconds, hence the ×1000L. The first article whose yyyy-MM-dd day matches
	 * selectedDate is shown. With no match the pager goes to page 0.
	 */
	protected final void scrollToDate() {
		List<JSONObject> messages = pagerAdapter.getMessages();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		int item = 0;
		String date = dateFormat.format(selectedDate);
		for (int i = 0; i < messages.size(); ++i) {
			Date d = new Date();
			d.setTime(1000L * messages.get(i).getIntValue("send_time"));
			if (date.equals(dateFormat.format(d))) {
				item = i;
				break;
			}
		}
		viewPager.setCurrentItem(item);
	}
	
	/**
	 * Returns true when the article at itemIndex falls on the day before currentDate. An index
	 * below 0 means there is no page before, so it returns false and the caller fetches that day.
	 */
	public final boolean isPreviousDay(int itemIndex, Date currentDate) {
		if (itemIndex < 0) {
			return false;
		}
		Date preDate = new Date();
		preDate.setTime(currentDate.getTime() - 1000*60*60*24);
		Date d = new Date(1000L * pagerAdapter.getMessages().get(itemIndex).getIntValue("send_time"));
		return dateFormat.format(d).equals(dateFormat.format(preDate));
	}
	
	public final void shareArticle() {
		int item = viewPager.getCurrentItem();
		// The pages show the adapter's list (one article a day, by date); nothing is shared past its end.
		List<JSONObject> messages = pagerAdapter.getMessages();
		if (messages != null && messages.size() > item) {
			JSONObject msg = messages.get(item);
			String arts_title = msg.getString("arts_title");
			String arts_cons = msg.getString("arts_cons");
			
			// ShareSDK is initialised before the OnekeyShare dialog is built. The shared text is
			// the article title followed by the download address, which is also the shared URL.
			cn.sharesdk.framework.ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setNotification(R.drawable.bhrw_app_icon, getString(R.string.daily_article_sharing)); // 通知栏标题
			oks.setTitle(getString(R.string.share_title)); // 分享标题
			oks.setText(arts_title + "\n" + ApiClient.getDomain(this) + "/index.php?app=w3g&mod=ApiPublic&act=download"); // 分享文本
			oks.setUrl(ApiClient.getDomain(this) + "/index.php?app=w3g&mod=ApiPublic&act=download"); // 分享链接地址
			oks.setSite(getString(R.string.daily_article_sharing));  // 分享此内容的网站名称
			oks.setDialogMode();  // 设置成对话框模式
			oks.show(this);
		}
	}
	
	/**
	 * Mirrors isPreviousDay for the following day. An index at or past the end of the list returns
	 * false.
	 */
	public final boolean isNextDay(int itemIndex, Date currentDate) {
		if (itemIndex >= pagerAdapter.getMessages().size()) {
			return false;
		}
		Date nextDate = new Date();
		nextDate.setTime(currentDate.getTime() + 1000*60*60*24);
		Date d = new Date(1000L * pagerAdapter.getMessages().get(itemIndex).getIntValue("send_time"));
		return dateFormat.format(d).equals(dateFormat.format(nextDate));
	}
	
	
	@Override
	public void onClick(View v) {
		// Each arrow button and its surrounding layout route here, so each pair shares one case.
		if (null != v) {
			switch (v.getId()) {
				case R.id.btn_prev_date:
				case R.id.date_prev_layout:
				{
					Date previousDate = new Date();
					// The pager moves one page and the header takes the computed date.
					// fetchMessages then loads that day, and its arrival rebuilds the pager and
					// pages to it through scrollToDate.
					previousDate.setTime(selectedDate.getTime() - 1000*60*60*24);
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
					updateHeader(previousDate);
					fetchMessages(previousDate);
				}
				break;
				case R.id.btn_next_date:
				case R.id.date_next_layout:
				{
					Date nextDate = new Date();
					// Days are compared as formatted strings, so the time of day is ignored. The
					// break leaves the switch, so nothing moves past today.
					if (titleDateFormat.format(selectedDate).equals(titleDateFormat.format(nextDate))) {
						Toast.makeText(context, "已经是当天了！！", Toast.LENGTH_SHORT).show();
						break;
					}
					nextDate.setTime(selectedDate.getTime() + 1000*60*60*24);
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
					updateHeader(nextDate);
					fetchMessages(nextDate);
				}
				break;
				case R.id.month_prev:
					calendarView.showPreviousMonth();
					break;
				case R.id.month_next:
					calendarView.showNextMonth();
					break;
			}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setContentView(R.layout.activity_daily_health);

		setCenterTitle(R.string.first_title_01);
		
		setLeftIcon(R.drawable.selector_back_btn_bg);
		setLeftBtnClickedListener(new LeftClickListener(this));
		
		setRightIcon(R.drawable.selector_share_btn_bg);
		setRightBtnClickedListener(new RightClickListener(this));
		
		headerLayout = (LinearLayout) findViewById(R.id.daily_header);
		headerLayout.setOnClickListener(new CalendarToggleListener(this));
		
		calendarContainer = (LinearLayout) findViewById(R.id.calendar_container);
		calendarView = (KCalendar) findViewById(R.id.calendar);
		
		centerTitleView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.frame_calendar, null);
		yearMonthText = (TextView) centerTitleView.findViewById(R.id.year_month_text);
		Calendar calendar = Calendar.getInstance();
		yearMonthText.setText(calendar.get(Calendar.YEAR) + "年" + (1 + calendar.get(Calendar.MONTH)) + "月");
		
		
		prevMonthButton = (ImageButton) centerTitleView.findViewById(R.id.month_prev);
		prevMonthButton.setOnClickListener(this);
		nextMonthButton = (ImageButton) centerTitleView.findViewById(R.id.month_next);
		nextMonthButton.setOnClickListener(this);
		
		calendarContainer.setOnClickListener(new CalendarToggleListener(this));
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		// The calendar is sized to a square as wide as the screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(calendarView.getLayoutParams());
		layoutParams.width = dm.widthPixels;
		layoutParams.height = dm.widthPixels;
		calendarView.setLayoutParams(layoutParams);
		
		calendarView.setOnDateClickListener(new DateSelectListener(this));
		calendarView.setOnMonthChangeListener(new DateChangeListener(this));
		
		dateText = (TextView) findViewById(R.id.current_date);
		dateText.setText(titleDateFormat.format(selectedDate));
		
		leftArrowButton = (ImageButton) findViewById(R.id.btn_prev_date);
		leftArrowButton.setOnClickListener(this);
		
		rightArrowButton = (ImageButton) findViewById(R.id.btn_next_date);
		rightArrowButton.setOnClickListener(this);
		
		final LinearLayout datePrevLayout = (LinearLayout) findViewById(R.id.date_prev_layout);
		datePrevLayout.setOnClickListener(this);
		
		final LinearLayout dateNextLayout = (LinearLayout) findViewById(R.id.date_next_layout);
		dateNextLayout.setOnClickListener(this);
		
		shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new ShareClickListener(this));
		
		viewPager = (ViewPager) findViewById(R.id.daily_viewpager);
		pagerAdapter = new DailyKnowPagerAdapter(this, messages, R.layout.daily_knowledge_pager_item);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener(this));
		
		// The first load asks for today, yesterday and tomorrow. The adapter holds an empty list
		// until the replies arrive.
		loadMessages(selectedDate);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity's window.
		hideProgress();
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }

	/** The day's articles ({code, data:[article]}) go to the handler; a failure only ends the wait. */
	static class MessagesCallback implements ResponseCallback {
		private final DailyHealthActivity activity;

		MessagesCallback(DailyHealthActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A non-OK status and a code other than 1 both end here, with the dialog dismissed and
			// the pages unchanged. A missing data array yields an empty list, which the handler
			// also treats as nothing to show.
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				activity.hideProgress();
				return;
			}
			List<JSONObject> articles = new ArrayList<JSONObject>();
			JSONArray data = json.getJSONArray("data");
			for (int i = 0; data != null && i < data.size(); i++) {
				articles.add(data.getJSONObject(i));
			}
			// Posting to the handler moves the view updates onto the thread the activity was
			// created on.
			activity.handler.obtainMessage(0, articles).sendToTarget();
		}
	}

	/**
	 * Adds the articles that came to those held and shows them all again (the adapter keeps one a
	 * day, oldest first), at the selected day.
	 */
	static class MessageHandler extends Handler {
		private final DailyHealthActivity activity;

		MessageHandler(DailyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A reply may arrive after finish(), and the views are left alone then.
			if (activity.isFinishing()) {
				return;
			}
			List<JSONObject> articles = (List<JSONObject>) msg.obj;
			if (!articles.isEmpty()) {
				activity.messages.addAll(articles);
				// A new adapter is built each time because its constructor does the per-day dedupe
				// and the sort. Example: holding day D and receiving D−1 and D+1 gives pages [D−1,
				// D, D+1], and scrollToDate shows page 1.
				activity.pagerAdapter = new DailyKnowPagerAdapter(activity, activity.messages, R.layout.daily_knowledge_pager_item);
				activity.viewPager.setAdapter(activity.pagerAdapter);
				activity.scrollToDate();
			}
			activity.hideProgress();
		}
	}

	/** The title bar's back button. */
	static class LeftClickListener implements View.OnClickListener {
		private final DailyHealthActivity activity;

		LeftClickListener(DailyHealthActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The title bar's share button. */
	static class RightClickListener implements View.OnClickListener {
		private final DailyHealthActivity activity;

		RightClickListener(DailyHealthActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.shareArticle();
		}
	}

	/** The share button under the article. */
	static class ShareClickListener extends RightClickListener {
		ShareClickListener(DailyHealthActivity activity) {
			super(activity);
		}
	}

	/** A tap on the date shows the calendar; a tap beside the calendar hides it. */
	static class CalendarToggleListener implements View.OnClickListener {
		private final DailyHealthActivity activity;

		CalendarToggleListener(DailyHealthActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			showCalendar(activity, activity.calendarContainer.getVisibility() != View.VISIBLE);
		}
	}

	/** A day picked on the calendar (yyyy-MM-dd): the calendar closes and that day's articles load. */
	static class DateSelectListener implements KCalendar.OnDateClickListener {
		private final DailyHealthActivity activity;

		DateSelectListener(DailyHealthActivity activity) {
			this.activity = activity;
		}

		/**
		 * The date arrives as yyyy-MM-dd. A value that cannot be parsed is only logged, and the
		 * calendar stays open.
		 */
		public void onDateClick(int row, int col, String date) {
			try {
				Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
				showCalendar(activity, false);
				activity.updateHeader(day);
				loadMessagesFor(activity, day, 0);
			} catch (ParseException e) {
				Log.e(TAG, "calendar date " + date, e);
			}
		}
	}

	/** The calendar's month shows in the title. */
	static class DateChangeListener implements KCalendar.OnMonthChangeListener {
		private final DailyHealthActivity activity;

		DateChangeListener(DailyHealthActivity activity) {
			this.activity = activity;
		}

		public void onMonthChange(int year, int month) {
			activity.yearMonthText.setText(year + "年" + month + "月");
		}
	}

	/**
	 * ViewPager滑动事件处理类
	 */
	static class MyOnPageChangeListener implements OnPageChangeListener {

		final DailyHealthActivity activity;
		public MyOnPageChangeListener(DailyHealthActivity activity) {
			this.activity = activity;
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The page index points into the adapter's deduped list, not into activity.messages.
			JSONObject msg = activity.pagerAdapter.getMessages().get(position);
		
			// 更新标题栏
			Date date = new Date();
			date.setTime(1000L * msg.getIntValue("send_time"));
			activity.updateHeader(date);
		
			// 当前Item前一天数据不存在时，请求数据
			if (!activity.isPreviousDay(position - 1, date)) {
				// For the first page the index checked is −1, so the day before is always
				// requested there.
				Date nDate = new Date(date.getTime() - 1000*60*60*24);
				// 请求前一天的数据
				activity.fetchMessages(nDate);
			}
		
			// 当前Item后一天数据不存在时，请求数据
			if (!activity.isNextDay(position + 1, date)) {
				// No later day is requested when the page shows today, and the toast appears
				// instead.
				if (!activity.titleDateFormat.format(new Date()).equals(activity.titleDateFormat.format(date))) { // 当天不用请求后一天的数据
					// 请求后一天的数据
					Date nDate = new Date(date.getTime() + 1000*60*60*24);
					activity.fetchMessages(nDate);
				} else {
					Toast.makeText(activity.context, "已经是当天了！！", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
}

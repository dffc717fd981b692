/*
 * Shows a month as a 6-by-7 grid of day cells on two pages that the ViewFlipper alternates
 * between. A horizontal fling, showNextMonth or showPreviousMonth switches currentPage, redraws it
 * for the new month and animates to it. renderDays fills the current page from displayDate and
 * records each cell's date as a yyyy-MM-dd string in cellDates. That string is the key for
 * markedDates, dayColors and the date-click callback. Leading cells show the end of the previous
 * month and trailing cells the start of the next. Marks and colors are stored by date and applied
 * on every render, so they stay with their date across months.
 */
package cn.selbelor.bhrw.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.selbelor.bhrw.app.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KCalendar extends ViewFlipper implements GestureDetector.OnGestureListener {

	/**
	 * 日历头部背景色
	 */
	public final static int HEADER_BACKGROUND = Color.parseColor("#f2fcff");

	/**
	 * 星期文字颜色
	 */
	public final static int WEEKDAY_TEXT_COLOR = Color.parseColor("#ff808080");

	/**
	 * 日期文字颜色
	 */
	public final static int DAY_TEXT_COLOR = Color.parseColor("#ff333333");

	/**
	 * 非当月日期文字颜色
	 */
	public final static int OTHER_MONTH_TEXT_COLOR = Color.parseColor("#ff808080");

	/**
	 * 今日文字颜色
	 */
	public final static int TODAY_TEXT_COLOR = Color.parseColor("#ff49b9de");

	/**
	 * 今日背景颜色
	 */
	public final static int TODAY_BACKGROUND_COLOR = Color.parseColor("#fff5f5f5");

	/**
	 * 日历背景颜色
	 */
	public final static int BACKGROUND_COLOR = Color.parseColor("#fff3f3f3");

	/**
	 * Layout rules used to place marker images; both stay 0 until markDate sets them.
	 */
	private int markRuleTop;
	private int markRuleRight;

	/**
	 * Date key of each grid cell on the current page, rewritten by renderDays and read by
	 * updateMarker and DayClickListener.
	 */
	String[][] cellDates = new String[6][7];
	private String[] weekNames = new String[] { "日", "一", "二", "三", "四", "五", "六", };
	/**
	 * Highlighted day; renderDays only compares against it, so a change shows at the next render.
	 */
	private Date selectedDate = new Date();
	/**
	 * First day of the shown month; its weekday sets the grid offset in renderDays.
	 */
	private Date displayDate;
	/**
	 * Full year (not 1900-based) and 0-11 month of the shown page, kept in step with displayDate.
	 */
	private int year;
	private int month;
	private GestureDetector gestureDetector;
	private Animation inAnimationNext;
	private Animation outAnimationNext;
	private Animation inAnimationPrevious;
	private Animation outAnimationPrevious;

	/**
	 * The page renderDays writes to; it is switched before each month change, so the hidden page
	 * is drawn before it slides in.
	 */
	private LinearLayout currentPage;
	private LinearLayout pageOne;
	private LinearLayout pageTwo;
	/**
	 * Date key to the drawable resource id of that day's corner marker.
	 */
	private Map<String, Integer> markedDates = new HashMap<String, Integer>();
	/**
	 * Date key to a background color that overrides the day label's background.
	 */
	private Map<String, Integer> dayColors = new HashMap<String, Integer>();
	private OnMonthChangeListener monthChangeListener;
	OnDateClickListener dateClickListener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public KCalendar(Context context) {
		super(context);
		initViews();
	}

	/**
	 * 生成每月中各个日期布局
	 * 
	 * @param page
	 */
	private void buildPage(LinearLayout page) {
		// header
		LinearLayout header = new LinearLayout(getContext());
		header.setBackgroundColor(HEADER_BACKGROUND);
		header.setOrientation(LinearLayout.HORIZONTAL);
		// Weights 0.9 and 7 split the page height between the header row and the six week rows.
		header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.9f));
		page.addView(header);

		// This container is the page's child at index 1, after the header at 0; getCell relies on
		// that index.
		LinearLayout days = new LinearLayout(getContext());
		days.setOrientation(LinearLayout.VERTICAL);
		days.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 7f));
		days.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
		page.addView(days);

		for (int i = 0; i < 7; i++) {

			TextView label = new TextView(getContext());
			label.setGravity(Gravity.CENTER);
			label.setText(weekNames[i]);
			label.setTextColor(WEEKDAY_TEXT_COLOR);
			label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			header.addView(label);
		}

		// Rows and cells are added in order, so child indexes serve as row and column for getCell
		// and DayClickListener.
		for (int week = 0; week < 6; week++) {
			LinearLayout weekLayout = new LinearLayout(getContext());
			weekLayout.setOrientation(LinearLayout.HORIZONTAL);
			weekLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			days.addView(weekLayout);
			for (int day = 0; day < 7; day++) {
				RelativeLayout dayCell = new RelativeLayout(getContext());
				dayCell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				dayCell.setBackgroundResource(R.drawable.key_weekend_cell_normal);
				weekLayout.addView(dayCell);
				// Each cell gets its own listener, which works out the row and column from the
				// cell's place among its parents.
				dayCell.setOnClickListener(new DayClickListener(this));
			}
		}
	}

	/**
	 * A cell holds the day label at index 0 and at most one marker at index 1. A marked date with
	 * no marker yet gets an image added. An unmarked date loses any marker at index 1, so reused
	 * cells do not keep marks from another month. A marker that is already there is left as it is.
	 */
	private void updateMarker(RelativeLayout cell, int week, int day, int ruleTop, int ruleRight) {
		int markRuleLeft = cell.getChildCount();
		if (markedDates.get(cellDates[week][day]) != null) {
			if (markRuleLeft < 2) {
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rl.addRule(ruleTop);
				rl.addRule(ruleRight);
				rl.setMargins(0, 2, 2, 0);
				ImageView marker = new ImageView(getContext());
				marker.setImageResource(markedDates.get(cellDates[week][day]));
				marker.setLayoutParams(rl);
				cell.addView(marker);
			}
		} else {
			if (markRuleLeft > 1) {
				cell.removeView(cell.getChildAt(1));
			}
		}
	}

	/**
	 * Takes a 1900-based year and a 0-based month. clear() resets the other fields, so
	 * getActualMaximum depends only on the year and month; a February in a leap year gives 29.
	 */
	private static int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year + 1900);
		calendar.set(Calendar.MONTH, month);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return maxDay;
	}

	/**
	 * Builds the yyyy-MM-dd key shared by cellDates, markedDates and dayColors; keys passed to
	 * setDayColor must use the same form.
	 */
	private static String formatDate(Date date) {
		return padNumber(date.getYear() + 1900, 4) + "-" + padNumber(date.getMonth() + 1, 2) + "-"
				+ padNumber(date.getDate(), 2);
	}

	private RelativeLayout getCell(int week, int day) {
		// Reads from currentPage, so cells are always taken from the page being filled for
		// display.
		LinearLayout daysPage = (LinearLayout) this.currentPage.getChildAt(1);
		LinearLayout weekLayout = (LinearLayout) daysPage.getChildAt(week);
		RelativeLayout dayCell = (RelativeLayout) weekLayout.getChildAt(day);
		return dayCell;
	}

	/**
	 * Pads to 2 or 4 digits, e.g. (7, 2) gives 07 and (7, 4) gives 0007; any other length returns
	 * the plain number.
	 */
	private static String padNumber(int number, int length) {
		if (length == 2) {
			if (number < 10) {
				return "0" + number;
			}
		} else if (length == 4) {
			if (number < 10) {
				return "000" + number;
			} else if (number < 100 && number > 10) {
				return "00" + number;
			} else if (number < 1000 && number > 100) {
				return "0" + number;
			}
		}
		return "" + number;
	}

	/**
	 * 初始化页面内容，包括各组件颜色及动画初始化
	 */
	private void initViews() {
		setBackgroundColor(BACKGROUND_COLOR);

		// The calendar itself receives the gesture callbacks; only onFling acts on them.
		gestureDetector = new GestureDetector(this);

		inAnimationNext = AnimationUtils.loadAnimation(getContext(), R.anim.animation_month_next_in);
		outAnimationNext = AnimationUtils.loadAnimation(getContext(), R.anim.animation_month_next_out);
		inAnimationPrevious = AnimationUtils.loadAnimation(getContext(), R.anim.animation_month_previous_in);
		outAnimationPrevious = AnimationUtils.loadAnimation(getContext(), R.anim.animation_month_previous_out);

		inAnimationNext.setDuration(400);
		outAnimationNext.setDuration(400);
		inAnimationPrevious.setDuration(400);
		outAnimationPrevious.setDuration(400);

		pageOne = new LinearLayout(getContext());
		pageOne.setOrientation(LinearLayout.VERTICAL);
		pageOne.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		pageTwo = new LinearLayout(getContext());
		pageTwo.setOrientation(LinearLayout.VERTICAL);
		pageTwo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// pageOne is added first, so it is the child the flipper shows at the start, matching
		// currentPage.
		currentPage = pageOne;

		this.addView(pageOne);
		this.addView(pageTwo);

		buildPage(pageOne);
		buildPage(pageTwo);

		// year holds the full year while displayDate uses Date's 1900-based year, so every rebuild
		// of displayDate subtracts 1900.
		year = selectedDate.getYear() + 1900;
		month = selectedDate.getMonth();

		// Day 1 of the month, so getDay gives the weekday on which the month starts.
		displayDate = new Date(year - 1900, month, 1);

		renderDays();
	}

	/**
	 * 生成每月日期显示内容
	 */
	private void renderDays() {
		// 0 means Sunday, which matches the first column label.
		int weekDay = displayDate.getDay();
		int month = displayDate.getMonth();
		// 1900-based, the form getDaysInMonth expects.
		int year = displayDate.getYear();
		int daysInMonth = getDaysInMonth(year, month);
		// current counts this month's days, and nextmonth counts the following month's days shown
		// after them.
		int current = 1;
		int nextmonth = 1;

		for (int week = 0; week < 6; week++) {
			for (int day = 0; day < 7; day++) {
				// On the first cell, if the month does not start on Sunday, all leading cells are
				// filled at once with the previous month's last days. Example: weekDay 3 after a
				// 30-day month fills columns 0-2 with 28, 29 and 30.
				if (week == 0 && day == 0 && weekDay != 0) {
					int lastMonthYear;
					int lastMonth;
					// January takes December of the year before, so the keys stay right across the
					// year boundary.
					if (displayDate.getMonth() == 0) {
						lastMonthYear = displayDate.getYear() - 1;
						lastMonth = 11;
					} else {
						lastMonthYear = displayDate.getYear();
						lastMonth = displayDate.getMonth() - 1;
					}
					int daysInLastMonth = getDaysInMonth(lastMonthYear, lastMonth);
					int dayNumer = daysInLastMonth - weekDay + 1;
					for (int dayInWeek = 0; dayInWeek < weekDay; dayInWeek++) {
						int month_day = dayNumer + dayInWeek;
						RelativeLayout dayCell = getCell(0, dayInWeek);
						dayCell.setGravity(Gravity.CENTER);
						TextView dayLabel;
						// Each cell's label is created once and reused by later renders.
						if (dayCell.getChildCount() > 0) {
							dayLabel = (TextView) dayCell.getChildAt(0);
						} else {
							LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							itemParams.setMargins(0, 30, 0, 30);
							dayLabel = new TextView(getContext());
							dayLabel.setLayoutParams(itemParams);
							dayLabel.setGravity(Gravity.CENTER);
							dayCell.addView(dayLabel);
						}
						dayLabel.setText(Integer.toString(month_day));
						dayLabel.setTextColor(OTHER_MONTH_TEXT_COLOR);

						cellDates[0][dayInWeek] = formatDate(new Date(lastMonthYear, lastMonth, month_day));
						if (dayColors.get(cellDates[0][dayInWeek]) != null) {
							dayLabel.setBackgroundColor(dayColors.get(cellDates[0][dayInWeek]));
						} else {
							dayLabel.setBackgroundColor(0);
						}
						updateMarker(dayCell, 0, dayInWeek, markRuleTop, markRuleRight);
					}
					// Moves the loop past the filled cells; day++ then resumes at column weekDay
					// with day 1 of this month.
					day = weekDay - 1;
				} else {
					RelativeLayout day_cell = getCell(week, day);
					day_cell.setGravity(Gravity.CENTER);
					TextView dayLabel;
					if (day_cell.getChildCount() > 0) {
						dayLabel = (TextView) day_cell.getChildAt(0);
					} else {
						LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						itemParams.setMargins(0, 30, 0, 30);
						dayLabel = new TextView(getContext());
						dayLabel.setLayoutParams(itemParams);
						dayLabel.setGravity(Gravity.CENTER);
						day_cell.addView(dayLabel);
					}
					// Cells past the month's last day show the next month's days, starting from 1.
					if (current <= daysInMonth) {
						cellDates[week][day] = formatDate(new Date(displayDate.getYear(), displayDate.getMonth(),
								current));
						dayLabel.setText(Integer.toString(current));
						if (selectedDate.getDate() == current
								&& selectedDate.getMonth() == displayDate.getMonth()
								&& selectedDate.getYear() == displayDate.getYear()) {
							dayLabel.setTextColor(TODAY_TEXT_COLOR);
							dayLabel.setBackgroundColor(TODAY_BACKGROUND_COLOR);
						} else {
							dayLabel.setTextColor(DAY_TEXT_COLOR);
							dayLabel.setBackgroundColor(0);
						}
						// A stored color replaces the selected-day background, but the selected
						// text color stays.
						if (dayColors.get(cellDates[week][day]) != null) {
							dayLabel.setBackgroundColor(dayColors.get(cellDates[week][day]));
						}
						updateMarker(day_cell, week, day, markRuleTop, markRuleRight);
						current++;
					} else {
						// December spills into January of the next year; the Date constructor
						// takes the 1900-based year directly.
						if (displayDate.getMonth() == 11) {
							cellDates[week][day] = formatDate(new Date(displayDate.getYear() + 1, 0, nextmonth));
						} else {
							cellDates[week][day] = formatDate(new Date(displayDate.getYear(),
									displayDate.getMonth() + 1, nextmonth));
						}
						dayLabel.setText(Integer.toString(nextmonth));
						dayLabel.setTextColor(OTHER_MONTH_TEXT_COLOR);
						if (dayColors.get(cellDates[week][day]) != null) {
							dayLabel.setBackgroundColor(dayColors.get(cellDates[week][day]));
						} else {
							dayLabel.setBackgroundColor(0);
						}
						updateMarker(day_cell, week, day, markRuleTop, markRuleRight);
						nextmonth++;
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the calendar's own area go only to the gesture detector.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector sees every event before the cells do, and cell dispatch is skipped only
			// when it reports the event handled. These listener methods return false, so events
			// mostly reach the cells and day clicks keep working.
			boolean result = gestureDetector.onTouchEvent(ev);
			if (result) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A horizontal move of more than 20 pixels between down and up changes month: leftward
		// goes to the next, rightward to the previous. Velocity is not used.
		if ((e1.getX() - e2.getX()) > 20) {
			showNextMonth();
		} else if ((e1.getX() - e2.getX()) < -20) {
			showPreviousMonth();
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 切换到下一月
	 */
	public final synchronized void showNextMonth() {
		// The page is switched before renderDays, so the hidden page is filled and showNext then
		// animates to it.
		if (currentPage == pageOne) {
			currentPage = pageTwo;
		} else {
			currentPage = pageOne;
		}
		setInAnimation(inAnimationNext);
		setOutAnimation(outAnimationNext);

		// December rolls over to January of the next year.
		if (month == 11) {
			year += 1;
			month = 0;
		} else {
			month += 1;
		}
		displayDate = new Date(year - 1900, month, 1);
		renderDays();
		showNext();
		if (monthChangeListener != null) {
			// The listener gets the month as 1-12.
			monthChangeListener.onMonthChange(year, month + 1);
		}
	}

	/**
	 * 设置年份月份
	 * 
	 * @param year 年
	 * @param month 月
	 */
	public final void setYearMonth(int year, int month) {
		this.year = year;
		// month comes in as 1-12 and is stored as 0-11. The current page is redrawn in place, with
		// no flip, no animation and no month-change callback.
		this.month = month - 1;
		displayDate = new Date(this.year - 1900, this.month, 1);
		renderDays();
	}

	/**
	 * 日期点击事件监听器
	 */
	public final void setOnDateClickListener(OnDateClickListener listener) {
		this.dateClickListener = listener;
	}

	/**
	 * 日期月份改变事件监听器
	 */
	public final void setOnMonthChangeListener(OnMonthChangeListener listener) {
		this.monthChangeListener = listener;
	}

	/**
	 * 设置日期背景颜色
	 * 
	 * @param day 日期（日）
	 * @param color 颜色
	 */
	public final void setDayColor(String day, int color) {
		// day must be a yyyy-MM-dd key as formatDate builds it; every call redraws the whole page.
		dayColors.put(day, color);
		renderDays();
	}

	/**
	 * 设置选中日期
	 * 
	 * @param date 日期
	 */
	public final void setSelectedDate(Date date) {
		// Nothing is redrawn here; the change shows at the next render.
		this.selectedDate = date;
	}

	/**
	 * 标记日期，标记显示在日期格右上角
	 * 
	 * @param date 需要标志的日期（日）
	 */
	public final void markDate(Date date, int type, int ruleTop, int ruleRight) {
		// Marker placement is set here to the cell's top-right corner; type is stored as the
		// drawable resource id shown for that date.
		markRuleTop = RelativeLayout.ALIGN_PARENT_TOP;
		markRuleRight = RelativeLayout.ALIGN_PARENT_RIGHT;
		String d = formatDate(date);
		int markerID = type;

		markedDates.put(d, markerID);
		renderDays();
	}

	/**
	 * 切换到上一月
	 */
	public final synchronized void showPreviousMonth() {
		if (currentPage == pageOne) {
			currentPage = pageTwo;
		} else {
			currentPage = pageOne;
		}
		setInAnimation(inAnimationPrevious);
		setOutAnimation(outAnimationPrevious);

		// January rolls back to December of the year before.
		if (month == 0) {
			year -= 1;
			month = 11;
		} else {
			month -= 1;
		}
		displayDate = new Date(year - 1900, month, 1);
		renderDays();
		showPrevious();
		if (monthChangeListener != null) {
			monthChangeListener.onMonthChange(year, month + 1);
		}
	}

	/**
	 * 清除所有被标志日期
	 */
	public final void clearMarks() {
		// renderDays then removes marker images from the shown cells through updateMarker.
		markedDates.clear();
		renderDays();
	}

	/**
	 * 清除所有被颜色标志的日期
	 */
	public final void clearDayColors() {
		dayColors.clear();
		renderDays();
	}

	/** Told the day a user taps: its row and column in the grid and its date as yyyy-MM-dd. */
	public interface OnDateClickListener {
		void onDateClick(int row, int col, String date);
	}

	/** Told the month now shown (month 1-12). */
	public interface OnMonthChangeListener {
		void onMonthChange(int year, int month);
	}

	/** Reports the tapped day cell to the calendar's date listener. */
	static class DayClickListener implements View.OnClickListener {
		private final KCalendar calendar;

		DayClickListener(KCalendar calendar) {
			this.calendar = calendar;
		}

		public void onClick(View cell) {
			// Row and column come from the cell's index in its week row and that row's index in
			// the days container, the layout buildPage created. cellDates holds the dates of the
			// page rendered last.
			LinearLayout week = (LinearLayout) cell.getParent();
			int col = week.indexOfChild(cell);
			int row = ((LinearLayout) week.getParent()).indexOfChild(week);
			if (calendar.dateClickListener != null)
				calendar.dateClickListener.onDateClick(row, col, calendar.cellDates[row][col]);
		}
	}
}

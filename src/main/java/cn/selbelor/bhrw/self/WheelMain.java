/*
 * Drives three wheel views for year, month and day inside a caller-supplied view as a date picker,
 * and reads the chosen date back as text. initDateTimePicker must run before getTime, because it
 * looks up the wheels, sets their ranges and preselects today. Year and month change listeners
 * rebuild the day wheel for the new month length using the leap-year rule, then pull the day back
 * if it overruns. Wheel indices are offsets from START_YEAR, 1 and 1, and the year range lives in
 * static fields shared by every instance.
 */
package cn.selbelor.bhrw.self;

import android.view.View;

import antistatic.spinnerwheel.WheelView;
import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import cn.selbelor.bhrw.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelMain {

	private View view;
	WheelView wv_year;
	WheelView wv_month;
	WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Year at wheel index 0. It is static, so changing it affects every instance and shifts what
	 * getTime reports for an unchanged index; set it and END_YEAR before initDateTimePicker so the
	 * adapter range and the index arithmetic agree.
	 */
	static int START_YEAR = 1900;
	private static int END_YEAR = 2100;
	
	

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setEND_YEAR(int endyear) {
		END_YEAR = endyear;
	}

	public static void setSTART_YEAR(int startyear) {
		START_YEAR = startyear;
	}

	/**
	 * Adds the offsets back to the indices and joins the parts with hyphens, without zero padding;
	 * for example, year index 5 becomes 1905 and month index 0 becomes 1.
	 */
	public String getTime(){
		StringBuffer sb = new StringBuffer();
		sb.append((wv_year.getCurrentItem()+START_YEAR)).append("-")
		.append((wv_month.getCurrentItem()+1)).append("-")
		.append((wv_day.getCurrentItem()+1));
		return sb.toString();
	}

	public WheelMain(View view) {
		super();
		this.view = view;
		setView(view);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}


	/**
	 * The current year must lie between START_YEAR and END_YEAR for year - START_YEAR to be a
	 * valid index. Calendar.MONTH is already zero-based, so it is used directly as the month
	 * index.
	 */
	public void initDateTimePicker() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		// Months absent from both lists fall through to the February branch below.
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(view.getContext(), START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
		

		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		// A month in the lists gets 31 or 30 days; otherwise it is February, with 29 days in a
		// leap year (divisible by 4 but not 100, or by 400). For example, 2000 gives 29 and 1900
		// gives 28.
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 28));
		}
		wv_day.setLabel("日");
		// The day index is day - 1 because the day adapter starts at 1.
		wv_day.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the year wheel's index, so adding START_YEAR recovers the year.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 28));
				}
				Calendar cal = Calendar.getInstance();
				// clear() drops the current time fields, so only the set year, the month and day 1
				// define the calendar; getActualMaximum then gives that month's length.
				cal.clear();
				cal.set(year_num, wv_month.getCurrentItem(), 1);
				int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				// Clamps a day past the new month's end; for example, index 30 (day 31) in a
				// 30-day month becomes index 29.
				if (wv_day.getCurrentItem() > maxDay - 1)
					wv_day.setCurrentItem(maxDay - 1);
			}

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				
				
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the zero-based month index; month_num is the 1-based month matched
				// against the string lists.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 30));
				} else {
					// The year is read from the year wheel, since only the month changed.
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem()
							+ START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(view.getContext(), 1, 28));
				}
				Calendar cal = Calendar.getInstance();
				cal.clear();
				// newValue is used directly as the zero-based Calendar month.
				cal.set(wv_year.getCurrentItem() + START_YEAR, newValue, 1);
				int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (wv_day.getCurrentItem() > maxDay - 1)
					wv_day.setCurrentItem(maxDay - 1);
			}

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				
				
			}
		};

		// Only the year and month wheels get listeners, since only they change the day range.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		

		// 选择器字体大小
		int textSize = 0;
		textSize = 30;
		// All three wheels get the same text size of 30.
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
	}


}

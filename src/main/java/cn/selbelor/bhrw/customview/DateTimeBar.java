/*
 * Shows a date and a time as two tappable labels side by side, and keeps the picked values in two
 * Date fields. A tap on either label opens a platform picker through the nested listeners. Their
 * callbacks go back through setDate or setTime, so the label text and the stored Date change
 * together. getDateTime joins the two: the day from the date field and the hour and minute from
 * the time field. Both fields start at the moment of construction, so the bar shows the current
 * date and time until a setter or picker changes them.
 */
package cn.selbelor.bhrw.customview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.selbelor.bhrw.app.R;
import cn.selbelor.bhrw.util.DateFormatUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeBar extends LinearLayout {

	TextView dateView = null;
	TextView timeView = null;
	/**
	 * Only its year, month, day and seconds count when getDateTime combines it with timeValue.
	 */
	Date dateValue = Calendar.getInstance().getTime();
	/**
	 * getDateTime and the time picker read only the hour and minute of this value.
	 */
	Date timeValue = Calendar.getInstance().getTime();

	public DateTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		// text style
		dateView = new TextView(context);
		dateView.setSingleLine();
		// The first text comes from this local pattern; later text from setDate comes from
		// DateFormatUtil.formatDate instead.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		dateView.setText(format.format(new Date()));
		dateView.setTextColor(getResources().getColor(R.color.grid_text));
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		dateView.setBackgroundColor(getResources().getColor(R.color.bar_background));
		dateView.setOnClickListener(new DateClickListener(this));
		LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(dateView, dateParams);

		timeView = new TextView(context);
		timeView.setSingleLine();
		timeView.setBackgroundColor(getResources().getColor(R.color.bar_background));
		timeView.setTextColor(getResources().getColor(R.color.grid_text));
		// setTextSize(float) also uses sp units, so both labels get the same size.
		timeView.setTextSize(16);
		String strTime = DateFormatUtil.formatCurrentTime();
		timeView.setText(strTime);
		timeView.setOnClickListener(new TimeClickListener(this));
		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 10-pixel left margin keeps the time label apart from the date label.
		timeParams.setMargins(10, 0, 0, 0);
		this.addView(timeView, timeParams);
	}

	/**
	 * Works on a clone so the result never shares an object with dateValue, then copies the hour
	 * and minute from timeValue. Example: a date of day D at 08:00:30 and a time of 17:45 give day
	 * D at 17:45:30.
	 */
	public final Date getDateTime() {
		Date result = (Date) dateValue.clone();
		result.setHours(timeValue.getHours());
		result.setMinutes(timeValue.getMinutes());
		return result;
	}

	/**
	 * A null value is ignored, so the label and the stored date stay as they were. The Date is
	 * kept by reference, so a later change to the caller's object changes what getDateTime
	 * returns.
	 */
	public final void setDate(Date value) {
		if (value != null) {
			String strDate = DateFormatUtil.formatDate(value);
			dateView.setText(strDate);
			this.dateValue = value;
		}
	}

	public final void setViewsClickable(boolean isClickable) {
		boolean mClickable;
		mClickable = false;
		dateView.setClickable(mClickable);
		timeView.setClickable(mClickable);
	}

	/**
	 * Null is ignored, as in setDate; the whole Date is stored, though only its hour and minute
	 * are read later.
	 */
	public final void setTime(Date value) {
		if (value != null) {
			String strTime = DateFormatUtil.formatTime(value);
			timeView.setText(strTime);
			this.timeValue = value;
		}
	}

	/**
	 * Both setters get the same object, so dateValue and timeValue refer to one Date after this
	 * call.
	 */
	public final void setDateTime(Date value) {
		setDate(value);
		setTime(value);
	}

	/** A tap on the date opens a date picker on the shown date; the picked day shows. */
	static class DateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
		private final DateTimeBar bar;

		DateClickListener(DateTimeBar bar) {
			this.bar = bar;
		}

		public void onClick(View v) {
			Date d = bar.dateValue;
			// getYear counts from 1900, while getMonth is already 0-based like the picker's month,
			// so only the year needs the offset.
			new DatePickerDialog(bar.getContext(), this, d.getYear() + 1900, d.getMonth(), d.getDate()).show();
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			Date d = bar.dateValue;
			// Keeps the previous hour, minute and second, and changes the day to the picked one.
			// The year goes back to the 1900-based form that the Date constructor expects.
			bar.setDate(new Date(year - 1900, month, day, d.getHours(), d.getMinutes(), d.getSeconds()));
		}
	}

	/** A tap on the time opens a 24-hour time picker on the shown time; the picked time shows. */
	static class TimeClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
		private final DateTimeBar bar;

		TimeClickListener(DateTimeBar bar) {
			this.bar = bar;
		}

		public void onClick(View v) {
			Date t = bar.timeValue;
			// The final true selects the 24-hour picker.
			new TimePickerDialog(bar.getContext(), this, t.getHours(), t.getMinutes(), true).show();
		}

		public void onTimeSet(TimePicker view, int hour, int minute) {
			// A clone is edited so that a timeValue object shared with dateValue through
			// setDateTime is not changed in place; setTime then replaces the reference.
			Date time = (Date) bar.timeValue.clone();
			time.setHours(hour);
			time.setMinutes(minute);
			bar.setTime(time);
		}
	}
}

package cn.selbelor.bhrw.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.app.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarAndDateBarTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static RelativeLayout cell(KCalendar calendar, int row, int col) {
        ViewGroup days = (ViewGroup) ((ViewGroup) calendar.getCurrentView()).getChildAt(1);
        return (RelativeLayout) ((ViewGroup) days.getChildAt(row)).getChildAt(col);
    }

    @Test
    public void calendarMarksDaysReportsTapsAndFlipsMonths() {
        KCalendar calendar = new KCalendar(activity);
        activity.setContentView(calendar);
        calendar.setYearMonth(2024, 3);
        calendar.markDate(new Date(124, 2, 15), R.drawable.mm_listitem_phone_icon, 10, 11);
        shadowOf(Looper.getMainLooper()).idle();

        // March 2024 starts on a Friday: the first row opens with Feb 25-29, and the 15th sits in
        // row 2, column 5, with its mark beside the day number.
        assertEquals("25", ((TextView) cell(calendar, 0, 0).getChildAt(0)).getText().toString());
        RelativeLayout fifteenth = cell(calendar, 2, 5);
        assertEquals("15", ((TextView) fifteenth.getChildAt(0)).getText().toString());
        assertEquals(2, fifteenth.getChildCount());
        assertEquals(1, cell(calendar, 2, 4).getChildCount());

        final String[] tapped = new String[1];
        calendar.setOnDateClickListener((row, col, date) -> tapped[0] = date);
        fifteenth.performClick();
        assertEquals("2024-03-15", tapped[0]);

        final int[] shown = new int[2];
        calendar.setOnMonthChangeListener((year, month) -> {
            shown[0] = year;
            shown[1] = month;
        });
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
        assertEquals(2024, shown[0]);
        assertEquals(4, shown[1]);
        // April 2024 starts on a Monday.
        assertEquals("1", ((TextView) cell(calendar, 0, 1).getChildAt(0)).getText().toString());
    }

    @Test
    public void pickedDateAndTimeShowInTheBar() {
        DateTimeBar bar = new DateTimeBar(activity, null);
        activity.setContentView(bar);
        TextView dateView = (TextView) bar.getChildAt(0);
        TextView timeView = (TextView) bar.getChildAt(1);

        dateView.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2023, 0, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        timeView.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(8, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2023-01-05", dateView.getText().toString());
        assertEquals("08:30", timeView.getText().toString());
        Date picked = bar.getDateTime();
        assertEquals(new Date(123, 0, 5, 8, 30).getTime() / 60000, picked.getTime() / 60000);
    }
}

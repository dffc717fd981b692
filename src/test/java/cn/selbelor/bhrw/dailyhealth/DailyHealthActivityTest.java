package cn.selbelor.bhrw.dailyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DailyHealthActivityTest {
    private static final long DAY = 24L * 3600 * 1000;
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private StubServer server;
    private DailyHealthActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(DailyHealthActivity.class).setup().get();
        // Today and the day before (the day after has none yet).
        TestServer.waitFor(() -> activity.pagerAdapter.getCount() == 2 && activity.viewPager.getCurrentItem() == 1);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private JSONObject shown() {
        return activity.pagerAdapter.getMessages().get(activity.viewPager.getCurrentItem());
    }

    private String shownDay() {
        return day.format(new Date(shown().getIntValue("send_time") * 1000L));
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.current_date)).getText().toString();
    }

    @Test
    public void todaysArticleShowsAndIsShared() {
        assertEquals(day.format(new Date()), shownDay());
        assertEquals(activity.titleDateFormat.format(new Date()), header());
        View page = activity.viewPager.findViewWithTag("1");
        assertEquals(shown().getString("arts_title"),
                ((TextView) page.findViewById(R.id.daily_article_title)).getText().toString());

        activity.findViewById(R.id.btn_next_date).performClick();
        assertEquals("已经是当天了！！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(shown().getString("arts_title") + "\n" + server.base()));
    }

    @Test
    public void theArrowGoesBackADayAndLoadsTheOneBefore() throws Exception {
        activity.findViewById(R.id.btn_prev_date).performClick();
        assertEquals(activity.titleDateFormat.format(new Date(System.currentTimeMillis() - DAY)), header());
        TestServer.waitFor(() -> activity.pagerAdapter.getCount() == 3);
        assertEquals(day.format(new Date(System.currentTimeMillis() - DAY)), shownDay());
    }

    @Test
    public void aDayPickedOnTheCalendarIsShown() throws Exception {
        View calendar = activity.findViewById(R.id.calendar_container);
        activity.findViewById(R.id.daily_header).performClick();
        assertEquals(View.VISIBLE, calendar.getVisibility());

        String picked = day.format(new Date(System.currentTimeMillis() - 10 * DAY));
        new DailyHealthActivity.DateSelectListener(activity).onDateClick(0, 0, picked);
        assertEquals(View.INVISIBLE, calendar.getVisibility());
        TestServer.waitFor(() -> shownDay().equals(picked));
        assertEquals(activity.titleDateFormat.format(day.parse(picked)), header());
    }
}

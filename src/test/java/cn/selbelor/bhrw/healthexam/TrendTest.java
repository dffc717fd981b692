package cn.selbelor.bhrw.healthexam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.Creatinine;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.TestDb;
import cn.selbelor.bhrw.right.UserSession;

@RunWith(RobolectricTestRunner.class)
public class TrendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DaoSession session;

    @Before
    public void setUp() {
        session = TestDb.fresh(app);
        new UserSession(app).setUserId("1");
    }

    private static Date today(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    /** The series of the chart the screen shows, as "title:y,y;" */
    private static String chart(Activity screen, int container) {
        ViewGroup box = (ViewGroup) screen.findViewById(container);
        XYMultipleSeriesDataset data = ReflectionHelpers.getField((GraphicalView) box.getChildAt(0), "dataset");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < data.getSeriesCount(); i++) {
            XYSeries series = data.getSeriesAt(i);
            text.append(series.getTitle()).append(':');
            for (int k = 0; k < series.getItemCount(); k++)
                text.append(k > 0 ? "," : "").append((int) series.getY(k));
            text.append(';');
        }
        return text.toString();
    }

    private Activity openAnalysis(int position) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HealthAnalysisFragment list = new HealthAnalysisFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        ListView entries = (ListView) list.getView().findViewById(R.id.healthAnalysisLv);
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Class<? extends Activity> screen = position == 2 ? BodyFluidAnalysisActivity.class : HealthAnalysisActivity.class;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void bodyFluidTrendShowsTodaysEntriesOrTheDailyBalances() {
        Date now = new Date();
        session.getBodyFluidDao().insert(new BodyFluid(1L, "1", 500, "饮水", 0, "", today(0, 8, 0), new Date(1), now));
        session.getBodyFluidDao().insert(new BodyFluid(2L, "1", 0, "", 200, "尿量", today(0, 9, 30), new Date(2), now));
        session.getBodyFluidDao().insert(new BodyFluid(3L, "1", 400, "饮水", 0, "", today(-1, 10, 0), new Date(3), now));
        session.getBodyFluidDao().insert(new BodyFluid(4L, "2", 900, "饮水", 0, "", today(0, 8, 0), new Date(4), now));

        Activity screen = openAnalysis(2);
        assertEquals("体液入:500;体液出:200;", chart(screen, R.id.chart_container));
        screen.findViewById(R.id.radioDateMode).performClick();
        assertEquals("当日合计:400,300;", chart(screen, R.id.chart_container));
        screen.findViewById(R.id.radioDetails).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView rows = (ListView) screen.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("300", rows.getAdapter().getItem(1).toString().split("\\$")[1]);
        screen.finish();

        // Opened again, the screen is in time mode, as its checked button says.
        screen = openAnalysis(2);
        assertEquals("体液入:500;体液出:200;", chart(screen, R.id.chart_container));
    }

    @Test
    public void otherMeasuresShowTheirTrendAndSuggestion() {
        Date now = new Date();
        session.getCreatinineDao().insert(new Creatinine(1L, "1", 90.5f, today(-2, 8, 0), new Date(1), now));
        session.getCreatinineDao().insert(new Creatinine(2L, "1", 130f, today(-1, 8, 0), new Date(2), now));

        Activity screen = openAnalysis(4);
        assertEquals("肌酐:90,130;", chart(screen, R.id.chart_results));
        screen.findViewById(R.id.radioSuggest).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView advice = (TextView) ((ViewGroup) screen.findViewById(R.id.layout_container)).getChildAt(0);
        assertEquals(screen.getResources().getStringArray(R.array.suggestions)[4], advice.getText().toString());
    }
}

package cn.selbelor.bhrw.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.bhrw.self.ListViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView list;
    private final int[] refreshes = new int[1];
    private final int[] loads = new int[1];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < 3; i++) {
            TextView row = new TextView(activity);
            row.setText("帖子" + i);
            rows.add(row);
        }
        list.setAdapter(new ListViewAdapter(rows));
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListViewListener() {
            public void onRefresh() {
                refreshes[0]++;
            }

            public void onLoadMore() {
                loads[0]++;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        // One header of its own, then the rows, then the footer.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(5, list.getCount());

        drag(100, 400);
        assertEquals(1, refreshes[0]);
        assertTrue(list.isPullRefreshing());
        // No second refresh while one runs.
        drag(100, 400);
        assertEquals(1, refreshes[0]);
        list.stopRefresh();
        assertFalse(list.isPullRefreshing());

        drag(400, 100);
        assertEquals(1, loads[0]);
        assertTrue(list.isPullLoading());
        list.stopLoadMore();
        assertFalse(list.isPullLoading());
    }

    @Test
    public void shortPullAndDisabledLoadDoNothing() {
        drag(100, 150);
        assertEquals(0, refreshes[0]);
        list.setPullLoadEnable(false);
        drag(400, 100);
        assertEquals(0, loads[0]);
    }
}

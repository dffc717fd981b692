package cn.selbelor.bhrw.healthcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HealthCoinTest {
    private StubServer server;
    private HealthCoinActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
        activity = Robolectric.buildActivity(HealthCoinActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tasksShowTheUsersCoinsAndOpenTheirPages() throws Exception {
        TestServer.waitFor(() -> text(R.id.fragment_healthdetail_countpersonal).length() > 0);
        assertEquals("2/5", text(R.id.fragment_healthdetail_countpersonal));
        assertEquals("+4", text(R.id.fragment_healthdetail_coinpersonal));
        // Nine sign-ins count as the task's one, and all their coins count.
        assertEquals("1/1", text(R.id.fragment_healthdetail_countsign));
        assertEquals("+45", text(R.id.fragment_healthdetail_coinsign));
        assertEquals("0/1", text(R.id.fragment_healthdetail_countrecommend));

        activity.findViewById(R.id.fragment_healthdetail_layout_personal).performClick();
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals("个人资料", task.getStringExtra("title"));
        assertEquals(1, task.getIntExtra("type", 0));
        HealthCoinDetailActivity detail = Robolectric.buildActivity(HealthCoinDetailActivity.class, task).setup().get();
        assertEquals("完成情况2/5（还有3项待完成）",
                ((TextView) detail.findViewById(R.id.coin_detail_texttotal)).getText().toString());
        String page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.base() + "/addons/theme/stv1/coin_wanshan.html", page);
        InputStream in = new URL(page).openStream();
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("完善一项个人资料得2健康币"));

        activity.findViewById(R.id.fragment_healthtask_text_layout).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        HealthCoinruleActivity rule = Robolectric.buildActivity(HealthCoinruleActivity.class, rules).setup().get();
        assertEquals(server.base() + "/addons/theme/stv1/coin_rule.html",
                shadowOf((WebView) rule.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void detailsArePagedAndRefreshed() throws Exception {
        activity.findViewById(R.id.radio_detail).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        HealthDetailFragment fragment = (HealthDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("healthDetail");
        XListView list = (XListView) fragment.getView().findViewById(R.id.health_fragment_list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        ListAdapter rows = adapter.getWrappedAdapter();
        TestServer.waitFor(() -> rows.getCount() == 10);

        // The footer loads the next page; the last one is followed by an empty one that changes nothing.
        View footer = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
        footer.performClick();
        TestServer.waitFor(() -> !list.isPullLoading());
        assertEquals(16, rows.getCount());
        // Newest first: the oldest seeded record comes last.
        assertEquals("完善资料：头像", ((TextView) ((View) rows.getItem(15)).findViewById(R.id.coin_caozuo)).getText().toString());
        footer.performClick();
        TestServer.waitFor(() -> !list.isPullLoading());
        assertEquals(16, rows.getCount());

        fragment.onRefresh();
        TestServer.waitFor(() -> rows.getCount() == 10);

        // A pull-down that fails keeps the records shown.
        TestServer.pointAt("http://127.0.0.1:1");
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(list.isPullRefreshing());
        TestServer.waitFor(() -> !list.isPullRefreshing());
        assertEquals(10, rows.getCount());
    }

    @Test
    public void aTaskTappedBeforeTheTasksCameOpensNothing() throws Exception {
        TestServer.pointAt("http://127.0.0.1:1");
        HealthCoinActivity offline = Robolectric.buildActivity(HealthCoinActivity.class).setup().get();
        offline.findViewById(R.id.fragment_healthdetail_layout_personal).performClick();
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}

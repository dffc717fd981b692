package cn.selbelor.bhrw.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityThreadTest {
    private StubServer server;
    private CommunityThread activity;
    private MyCommunityFragment board;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
        // Eight more threads in the board: twelve in all, so the list has two pages.
        AtomicInteger posted = new AtomicInteger();
        for (int i = 1; i <= 8; i++) {
            ApiClient.getInstance().postThread(15, "内容" + i, "新帖" + i, 3, (s, body, c) -> posted.incrementAndGet());
            final int count = i;
            TestServer.waitFor(() -> posted.get() == count);
        }

        Intent intent = new Intent().putExtra("fuid", "")
                .putExtra("item", new ForumItem("肾病综合征", 15, 1, 12, "", 1));
        activity = Robolectric.buildActivity(CommunityThread.class, intent).setup().get();
        board = (MyCommunityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.community_board);
        TestServer.waitFor(() -> threads().getCount() == 10);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private XListView list() {
        return (XListView) activity.findViewById(R.id.xListView);
    }

    private ListAdapter threads() {
        ListAdapter adapter = list() == null ? null : list().getAdapter();
        return adapter == null ? new HeaderViewListAdapter(null, null, null)
                : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    @Test
    public void threadsPageRefreshFilterAndOpen() throws Exception {
        assertEquals("肾病综合征", activity.getCenterText());
        assertEquals("新帖8", board.threadAdapter.getThreadJson(1).getString("title"));
        // The top thread leads the list and also stands above it.
        assertEquals(1, board.threadAdapter.getThreadJson(0).getIntValue("top"));
        assertEquals(1, ((ListView) activity.findViewById(R.id.board_top_list)).getAdapter().getCount());

        board.onLoadMore();
        TestServer.waitFor(() -> threads().getCount() == 12);

        AtomicInteger posted = new AtomicInteger();
        ApiClient.getInstance().postThread(15, "刚发的", "最新一帖", 1, (s, body, c) -> posted.incrementAndGet());
        TestServer.waitFor(() -> posted.get() == 1);
        board.onRefresh();
        TestServer.waitFor(() -> threads().getCount() == 13);
        assertEquals("最新一帖", board.threadAdapter.getThreadJson(0).getString("title"));

        activity.findViewById(R.id.digesticon).performClick();
        TestServer.waitFor(() -> threads().getCount() == 2);

        // The tag 激素 (the fourth in the grid) has one thread; the class 求助 has two.
        TestServer.waitFor(() -> board.tagsCache.size() == 7);
        board.gridView.performItemClick(null, 3, 3);
        TestServer.waitFor(() -> threads().getCount() == 1);
        assertEquals("激素减量的经验", board.threadAdapter.getThreadJson(0).getString("title"));
        board.sortKey = "";
        activity.findViewById(R.id.new_sortlabel).performClick();
        board.tagContainer.getChildAt(0).performClick();
        TestServer.waitFor(() -> threads().getCount() == 2);
        assertEquals("求助", ((TextView) activity.findViewById(R.id.board_title)).getText().toString());

        // Row positions count the list's refresh header and the board header.
        list().performItemClick(null, 2, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowThreadPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(board.threadAdapter.getThreadJson(0).getIntValue("post_id"), opened.getIntExtra("thread_id", 0));
    }

    @Test
    public void aPageThatFailedIsAskedAgain() throws Exception {
        TestServer.pointAt("http://127.0.0.1:1");
        board.onLoadMore();
        TestServer.waitFor(() -> "帖子加载失败".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.pointAt("http://127.0.0.1:" + server.getPort());
        board.onLoadMore();
        TestServer.waitFor(() -> threads().getCount() == 12);
    }

    @Test
    public void boardIsLeftAndItsMembersRanked() throws Exception {
        TestServer.waitFor(() -> board.forum != null);
        activity.findViewById(R.id.followicon).performClick();
        TestServer.waitFor(() -> board.forum.getFollowStatus() == 0);
        assertEquals(R.drawable.follow_icon_off,
                shadowOf(activity.findViewById(R.id.followicon).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.mastericon).performClick();
        Intent masters = shadowOf(activity).getNextStartedActivity();
        assertEquals(15, masters.getIntExtra("weiba_id", 0));
        MyCommunityFragment.MasterOrderActivity ranking = Robolectric
                .buildActivity(MyCommunityFragment.MasterOrderActivity.class, masters).setup().get();
        TestServer.waitFor(() -> list(ranking).getAdapter() != null);
        assertEquals("1. 张三  发帖 10", list(ranking).getAdapter().getItem(0));
        assertEquals("2. 李四  发帖 2", list(ranking).getAdapter().getItem(1));
    }

    private static ListView list(MyCommunityFragment.MasterOrderActivity ranking) {
        return (ListView) ((ViewGroup) ranking.findViewById(android.R.id.content)).getChildAt(0);
    }
}

package cn.selbelor.bhrw.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.community.CommunityThread;
import cn.selbelor.bhrw.community.PostingActivity;
import cn.selbelor.bhrw.util.ApiClient;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {
    private StubServer server;
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CircleFragment.newInstance("coummunity"), "coummunity").commitNow();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private ListView allBoards() {
        return (ListView) host.findViewById(R.id.list_view);
    }

    private String text(int id) {
        TextView view = (TextView) host.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The row of the board with that name in the list of all boards. */
    private View row(String name) {
        ListAdapter adapter = allBoards().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, allBoards());
            if (name.equals(((TextView) row.findViewById(R.id.weiba_name)).getText().toString()))
                return row;
        }
        throw new AssertionError(name);
    }

    @Test
    public void allBoardsAreListedAndOneIsFollowedAndLeft() throws Exception {
        TestServer.waitFor(() -> allBoards() != null && allBoards().getAdapter().getCount() == 24);
        assertEquals("已关注", ((Button) row("肾病综合征").findViewById(R.id.weiba_follow_btn)).getText().toString());
        assertEquals("+关注", ((Button) row("狼疮性肾炎").findViewById(R.id.weiba_follow_btn)).getText().toString());

        // The list reloads from the server after the follow change.
        row("狼疮性肾炎").findViewById(R.id.weiba_follow_btn).performClick();
        TestServer.waitFor(() -> ((TextView) row("狼疮性肾炎").findViewById(R.id.weiba_count)).getText().toString().endsWith("关注 2"));
        assertEquals("已关注", ((Button) row("狼疮性肾炎").findViewById(R.id.weiba_follow_btn)).getText().toString());

        row("狼疮性肾炎").findViewById(R.id.weiba_follow_btn).performClick();
        TestServer.waitFor(() -> ((TextView) row("狼疮性肾炎").findViewById(R.id.weiba_count)).getText().toString().endsWith("关注 1"));
        assertEquals("+关注", ((Button) row("狼疮性肾炎").findViewById(R.id.weiba_follow_btn)).getText().toString());

        // A board opens its own screen.
        allBoards().performItemClick(row("经典话题"), 11, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CommunityThread.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theUsersBoardShowsAndThePostButtonPostsIntoIt() throws Exception {
        TestServer.waitFor(() -> "肾病综合征".equals(text(R.id.board_name)));
        assertEquals("4", text(R.id.board_post_count));
        ListView followed = (ListView) host.findViewById(R.id.messages_list);
        assertEquals(2, followed.getAdapter().getCount());

        // The board's classes arrive with the page; the title bar's button posts with them.
        TestServer.waitFor(() -> {
            host.findViewById(R.id.btn_title_right).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            return next != null && PostingActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getIntExtra("weiba_id", 0) == 15
                    && next.getStringArrayListExtra("class_array").size() == 3;
        });
    }
}

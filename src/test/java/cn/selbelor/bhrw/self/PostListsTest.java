package cn.selbelor.bhrw.self;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;

/** My posts, my replies, my favourites, and the two-tab posts screen. */
@RunWith(RobolectricTestRunner.class)
public class PostListsTest extends ServerTest.LoggedIn {
    /** Opens the list's first row (after the header) and gives the thread screen's intent. */
    static Intent openFirst(android.app.Activity a, ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowThreadPageActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void myPostsOpenTheirThreads() throws Exception {
        PostCountActivity a = Robolectric.buildActivity(PostCountActivity.class,
                new Intent().putExtra("fuid", "")).setup().get();
        TestServer.waitFor(() -> a.mArr.size() == 3);
        ListView list = (ListView) a.findViewById(R.id.topic_list);
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals("大家好", title.getText().toString());
        Intent open = openFirst(a, list);
        assertEquals(6, open.getIntExtra("thread_id", 0));
        assertEquals(30, open.getIntExtra("weiba_id", 0));
    }

    @Test
    public void anotherUsersRepliesShowTheReplyText() throws Exception {
        ReplyCountActivity a = Robolectric.buildActivity(ReplyCountActivity.class,
                new Intent().putExtra("fuid", "2")).setup().get();
        TestServer.waitFor(() -> a.mArr.size() == 2);
        ListView list = (ListView) a.findViewById(R.id.topic_list);
        TextView reply = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.content);
        assertEquals("很有用，收藏了", reply.getText().toString());
        assertEquals(2, openFirst(a, list).getIntExtra("thread_id", 0));
    }

    @Test
    public void myFavouritesListTheThreadsIKeep() throws Exception {
        final boolean[] kept = { false };
        ApiClient.getInstance().operateThread(3, 2, new ResponseCallback() {
            public void execute(int status, String body, List<Cookie> cookies) {
                kept[0] = true;
            }
        });
        TestServer.waitFor(() -> kept[0]);
        CollectCountActivity a = Robolectric.buildActivity(CollectCountActivity.class).setup().get();
        TestServer.waitFor(() -> a.mArr.size() == 1);
        ListView list = (ListView) a.findViewById(R.id.xlistmain);
        TextView author = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_loucengzhu);
        assertEquals("李四", author.getText().toString());
        assertEquals(3, openFirst(a, list).getIntExtra("thread_id", 0));
    }

    @Test
    public void thePostsScreenSwitchesToReplies() throws Exception {
        PostActivity a = Robolectric.buildActivity(PostActivity.class).setup().get();
        PostFragment posts = (PostFragment) a.getSupportFragmentManager().findFragmentByTag("postFragment");
        TestServer.waitFor(() -> posts.mArr != null && posts.mArr.size() == 3);
        a.findViewById(R.id.replyCount_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReplyCountFragment replies = (ReplyCountFragment) a.getSupportFragmentManager()
                .findFragmentByTag("replyCountFragment");
        TestServer.waitFor(() -> replies.mArr != null && replies.mArr.size() == 1);
        ListView list = (ListView) replies.getView().findViewById(R.id.mylist_normal);
        assertEquals(1, openFirst(a, list).getIntExtra("thread_id", 0));
    }

    @Test
    public void aPageOfMyPostsThatFailedIsAskedForAgain() throws Exception {
        // Eight more threads of mine: eleven in all, so the list has two pages.
        AtomicInteger posted = new AtomicInteger();
        for (int i = 1; i <= 8; i++) {
            ApiClient.getInstance().postThread(15, "内容" + i, "新帖" + i, 3, (s, body, c) -> posted.incrementAndGet());
            final int count = i;
            TestServer.waitFor(() -> posted.get() == count);
        }
        PostCountActivity a = Robolectric.buildActivity(PostCountActivity.class,
                new Intent().putExtra("fuid", "")).setup().get();
        TestServer.waitFor(() -> a.mArr.size() == 10);
        XListView list = (XListView) a.findViewById(R.id.topic_list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        View footer = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
        TestServer.pointAt("http://127.0.0.1:1");
        footer.performClick();
        TestServer.waitFor(() -> !list.isPullLoading());
        TestServer.pointAt(server.base());
        footer.performClick();
        TestServer.waitFor(() -> a.mArr.size() == 11);

        // The same on the posts tab of the two-tab screen.
        PostFragment posts = (PostFragment) Robolectric.buildActivity(PostActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag("postFragment");
        TestServer.waitFor(() -> posts.mArr != null && posts.mArr.size() == 10);
        HeaderViewListAdapter tab = (HeaderViewListAdapter) posts.mylist.getAdapter();
        View more = ((ViewGroup) tab.getView(tab.getCount() - 1, null, posts.mylist)).getChildAt(0);
        TestServer.pointAt("http://127.0.0.1:1");
        more.performClick();
        TestServer.waitFor(() -> !posts.mylist.isPullLoading());
        TestServer.pointAt(server.base());
        more.performClick();
        TestServer.waitFor(() -> posts.mArr.size() == 11);
    }
}

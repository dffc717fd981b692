package cn.selbelor.bhrw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.message.TalkActitivity;
import cn.selbelor.bhrw.self.PostCountActivity;
import cn.selbelor.bhrw.util.ApiClient;
import stubserver.StubServer;

/** 张三 (1) looks at 王五's card, unfollows and follows him again, and starts a chat. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private StubServer server;
    private UserInfoActivity card;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ApiClient.getInstance().login("13800000001", "123456", (s, b, c) -> { });
        TestServer.waitFor(() -> ApiClient.getInstance().isLoggedIn());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("uid", "3");
        card = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        TestServer.waitFor(() -> "王五".equals(text(R.id.tv_userinfo_name)));
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
        ApiClient.getInstance().logout();
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsUserAndFollowToggles() throws Exception {
        assertEquals("男", text(R.id.tv_userinfo_gender));
        assertEquals("1", text(R.id.tv_usercard_followed_count));
        assertEquals("厦门大学附属第一医院", text(R.id.tv_userinfo_hospital));
        Button follow = card.findViewById(R.id.usercard_follow_layout);
        assertEquals(card.getString(R.string.social_unfollow), follow.getText().toString());

        follow.performClick();
        TestServer.waitFor(() -> card.getString(R.string.social_follow).equals(follow.getText().toString()));
        assertEquals(0, card.followState);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "cn.selbelor.bhrw.FRIENDE_FOLLOW_CHANGE".equals(i.getAction())));
        follow.performClick();
        TestServer.waitFor(() -> card.followState == 1);
    }

    @Test
    public void postsRowOpensTheUsersPosts() throws Exception {
        card.findViewById(R.id.ll_usercard_post).performClick();
        Intent posts = shadowOf(card).getNextStartedActivity();
        assertEquals(PostCountActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("3", posts.getStringExtra("fuid"));
        Intent replies = new Intent(posts).putExtra("fuid", "2");
        ListView list = Robolectric.buildActivity(PostCountActivity.class, replies).setup().get()
                .findViewById(R.id.topic_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals("新人报到，请多关照", title.getText().toString());
    }

    @Test
    public void chatButtonOpensChatWithTheUser() {
        card.findViewById(R.id.usercard_talk_layout).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(TalkActitivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", chat.getStringExtra("from_uid"));
        assertEquals("王五", chat.getStringExtra("user_name"));
    }
}

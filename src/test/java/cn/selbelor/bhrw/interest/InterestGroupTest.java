package cn.selbelor.bhrw.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.util.ApiClient;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterestGroupTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aGroupIsJoinedAndAPostWithAPictureGoesIntoIt() throws Exception {
        ActivityController<InterestListActivity> groups = Robolectric.buildActivity(InterestListActivity.class).setup();
        ListView list = (ListView) groups.get().findViewById(R.id.list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("跑步健身", text(first, R.id.group_name));
        assertEquals("0 个帖子", text(first, R.id.group_info));
        list.performItemClick(first, 0, 0);
        Intent open = shadowOf(groups.get()).getNextStartedActivity();
        assertEquals("50", open.getStringExtra("weibaid"));
        assertEquals("0", open.getStringExtra("status"));

        InterestcontentListActivity posts = Robolectric.buildActivity(InterestcontentListActivity.class, open).setup().get();
        TextView join = (TextView) posts.findViewById(R.id.joinBtn);
        assertEquals("+加入", join.getText().toString());
        join.performClick();
        TestServer.waitFor(() -> "已加入".equals(join.getText().toString()));

        posts.findViewById(R.id.agency_titlebar_righttitle).performClick();
        Intent write = shadowOf(posts).getNextStartedActivity();
        assertEquals(50, write.getIntExtra("weiba_id", 0));
        PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, write).setup().get();
        ((EditText) posting.findViewById(R.id.weibapost_titleEditText)).setText("周末约跑");
        ((EditText) posting.findViewById(R.id.weibapost_contentEditText)).setText("湖边见");
        File picture = new File(AppDirectory.getImageDir() + "run.png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        PostingActivity.imageUri = Uri.fromFile(picture);
        posting.onActivityResult(1, Activity.RESULT_OK, null);
        posting.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(posting::isFinishing);

        posts.onRefresh();
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) posts.findViewById(R.id.interest_content_list)).getAdapter())
                .getWrappedAdapter();
        TestServer.waitFor(() -> rows.getCount() == 1);
        View row = (View) rows.getItem(0);
        assertEquals("周末约跑", text(row, R.id.post_title));
        assertEquals("张三", text(row, R.id.post_user));
        // The picture went up first and shows from its address.
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.post_content)).getText();
        assertTrue(content.toString().startsWith("湖边见"));
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
        ((ListView) posts.findViewById(R.id.interest_content_list)).performItemClick(row, 1, 0);
        Intent thread = shadowOf(posts).getNextStartedActivity();
        assertEquals(ShowThreadPageActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(50, thread.getIntExtra("weiba_id", 0));

        // Back on the groups, the joined group says so.
        groups.pause().resume();
        TestServer.waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.group_info).equals("1 个帖子 · 已加入"));
    }

    @Test
    public void anEmptyPostShowsTheServersRefusal() throws Exception {
        PostingActivity posting = Robolectric.buildActivity(PostingActivity.class,
                new Intent().putExtra("weiba_id", 50)).setup().get();
        posting.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> "标题和内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!posting.isFinishing());
    }
}

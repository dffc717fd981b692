package cn.selbelor.bhrw.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.util.ApiClient;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostingActivityTest {
    private StubServer server;
    private PostingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
        Intent intent = new Intent().putExtra("weiba_id", 15)
                .putStringArrayListExtra("class_array", new ArrayList<String>(Arrays.asList("求助", "经验", "讨论")));
        activity = Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    @Test
    public void anEmptyThreadShowsTheServersRefusal() throws Exception {
        activity.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> "标题和内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void threadWithEmojiPictureAndClassIsPosted() throws Exception {
        activity.contentEditText.setText("饮食记录");
        activity.imageEditText.setText("今天吃得清淡");
        activity.imageEditText.requestFocus();
        activity.imageEditText.setSelection(activity.imageEditText.length());
        activity.findViewById(R.id.ib_smiley).performClick();
        ((GridView) ((ViewGroup) activity.findViewById(R.id.expression_panel)).getChildAt(0)).performItemClick(null, 1, 1);
        String picture = AppDirectory.getImageDir() + "meal.png";
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        activity.imageEditText.appendMedia(picture);
        activity.imagePaths.add(picture);
        activity.findViewById(R.id.ib_grid).performClick();
        ((GridView) activity.findViewById(R.id.gv_attach)).performItemClick(null, 1, 1);

        activity.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals(17, shadowOf(activity).getResultCode());

        AtomicReference<String> found = new AtomicReference<String>();
        ApiClient.searchThreads("饮食记录", 1, (s, body, c) -> found.set(body));
        TestServer.waitFor(() -> found.get() != null);
        JSONObject thread = JSON.parseObject(found.get()).getJSONArray("data").getJSONObject(0);
        assertEquals(15, thread.getIntValue("weiba_id"));
        assertEquals(2, thread.getIntValue("type_id"));
        String content = thread.getString("content");
        assertTrue(content, content.startsWith("今天吃得清淡[e]1f601[/e]<img src=\"" + server.base() + "/data/upload/"));
    }
}

package cn.selbelor.bhrw.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;

@RunWith(RobolectricTestRunner.class)
public class ShowThreadPageActivityTest extends ServerTest {
    private ShowThreadPageActivity activity;

    private void login() throws Exception {
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
    }

    private void open(int threadId, int posts) throws Exception {
        Intent intent = new Intent().putExtra("thread_id", threadId).putExtra("weiba_id", 15).putExtra("top", 1)
                .putExtra("reply_count", 2);
        activity = Robolectric.buildActivity(ShowThreadPageActivity.class, intent).setup().get();
        TestServer.waitFor(() -> posts().getCount() == posts);
    }

    private ListAdapter posts() {
        return ((HeaderViewListAdapter) ((XListView) activity.findViewById(R.id.forum_item_list)).getAdapter())
                .getWrappedAdapter();
    }

    private View row(int position) {
        return posts().getView(position, null, (ViewGroup) activity.findViewById(R.id.forum_item_list));
    }

    @Test
    public void threadIsReadAndReplyingAsksToLogIn() throws Exception {
        open(1, 3);
        assertEquals("新人报到，请多关照", ((TextView) activity.findViewById(R.id.forum_item_title)).getText().toString());
        assertEquals("[置顶]新人报到，请多关照", ((TextView) row(0).findViewById(R.id.post_title)).getText().toString());
        // The stored emoji [e]1f600[/e] shows as its picture.
        Spanned content = (Spanned) ((TextView) row(0).findViewById(R.id.post_content)).getText();
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
        assertEquals("2楼", ((TextView) row(2).findViewById(R.id.post_floor)).getText().toString());

        activity.findViewById(R.id.forum_item_reply).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.forum_item_share_btn).performClick();
        assertEquals("抱歉，您还未登录，请先登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyWithTextEmojiAndPictureIsPostedAndShown() throws Exception {
        login();
        open(1, 3);
        activity.findViewById(R.id.forum_item_reply).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reply_layout).getVisibility());
        EditText input = (EditText) activity.findViewById(R.id.forum_item_input);
        input.setText("同意");
        input.setSelection(2);
        activity.findViewById(R.id.toolbar_face_btn).performClick();
        GridView emoji = (GridView) ((ViewGroup) activity.findViewById(R.id.bottom_panel)).getChildAt(0);
        emoji.performItemClick(null, 0, 0);
        File picture = File.createTempFile("reply", ".png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        activity.imageFile = picture;

        activity.findViewById(R.id.forum_item_send_btn).performClick();
        TestServer.waitFor(() -> posts().getCount() == 4);
        String sent = ((JSONObject) posts().getItem(3)).getString("content");
        assertTrue(sent, sent.startsWith("同意[e]1f600[/e]<img src=\"" + server.base() + "/data/upload/"));
        assertEquals("回复（3）", ((Button) activity.findViewById(R.id.forum_item_reply)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.reply_layout).getVisibility());

        // The reply's picture opens in the gallery.
        LinearLayout pictures = (LinearLayout) row(3).findViewById(R.id.post_images);
        assertEquals(1, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getStringArrayListExtra("img_urls").size());
    }

    @Test
    public void favouriteShareMenuAndPictureSource() throws Exception {
        login();
        open(1, 3);
        Button follow = (Button) activity.findViewById(R.id.forum_item_follow_btn);
        follow.performClick();
        TestServer.waitFor(() -> "已关注".equals(follow.getText().toString()));
        follow.performClick();
        TestServer.waitFor(() -> "关注".equals(follow.getText().toString()));

        activity.findViewById(R.id.forum_item_share_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("新人报到，请多关照"));

        // Only the starter's posts (李四 started the thread and wrote the second reply), then
        // the copied address.
        activity.findViewById(R.id.forum_item_more_btn).performClick();
        ((ListView) activity.menuPopup.getContentView()).performItemClick(null, 1, 1);
        assertEquals(2, posts().getCount());
        ((ListView) activity.menuPopup.getContentView()).performItemClick(null, 3, 3);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ApiClient.getInstance().getThreadUrl(1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.forum_item_attach_file_btn).performClick();
        assertTrue(activity.parent.isShowing());
        activity.parent.getContentView().findViewById(R.id.btn_add_pic).performClick();
        assertFalse(activity.parent.isShowing());
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
    }

    @Test
    public void repliesComeAPageAtATime() throws Exception {
        login();
        AtomicInteger sent = new AtomicInteger();
        for (int i = 1; i <= 12; i++) {
            ApiClient.getInstance().replyThread(2, "回复" + i, 0, (s, body, c) -> sent.incrementAndGet());
            final int count = i;
            TestServer.waitFor(() -> sent.get() == count);
        }
        open(2, 11);
        activity.onLoadMore();
        TestServer.waitFor(() -> posts().getCount() == 14);
        assertEquals("回复12", ((JSONObject) posts().getItem(13)).getString("content"));
    }
}

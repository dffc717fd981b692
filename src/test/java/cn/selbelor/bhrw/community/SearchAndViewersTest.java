package cn.selbelor.bhrw.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.widget.XListView;

@RunWith(RobolectricTestRunner.class)
public class SearchAndViewersTest extends ServerTest {
    @Test
    public void keywordIsKeptSearchedAndAResultOpens() throws Exception {
        SearchThreadActivity search = Robolectric.buildActivity(SearchThreadActivity.class).setup().get();
        search.findViewById(R.id.btn_title_right).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText(" 复查 ");
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_clear).getVisibility());
        search.findViewById(R.id.btn_title_right).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals("复查", results.getStringExtra("keyword"));
        ListView history = (ListView) search.findViewById(R.id.lv_history);
        assertEquals(1, history.getAdapter().getCount());
        search.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.btn_clear).getVisibility());

        SearchResultActivity found = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
        XListView list = (XListView) found.findViewById(R.id.lv_result);
        // Forum threads only: the encyclopedia's article "复查的项目" is not among them.
        TestServer.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        list.performItemClick(null, 1, 0);
        Intent thread = shadowOf(found).getNextStartedActivity();
        assertEquals(ShowThreadPageActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(5, thread.getIntExtra("thread_id", 0));
    }

    @Test
    public void galleryCounterFollowsThePicture() {
        Intent intent = new Intent().putStringArrayListExtra("img_urls",
                new ArrayList<String>(Arrays.asList(server.base() + "/a.png", server.base() + "/b.png", server.base() + "/c.png")));
        ShowImageActivity gallery = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        TextView counter = (TextView) gallery.findViewById(R.id.tv_image_counter);
        assertEquals("1/3", counter.getText().toString());
        ((MyGallery) gallery.findViewById(R.id.imgGallery)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", counter.getText().toString());
    }

    @Test
    public void linkOpensInTheWebViewAndBackLeaves() {
        String url = server.base() + "/guide.html";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void emojiTravelsAsTextAndShowsAsPicture() {
        SearchThreadActivity context = Robolectric.buildActivity(SearchThreadActivity.class).setup().get();
        EditText edit = new EditText(context);
        edit.setText("好");
        edit.setSelection(1);
        EmojiPopup.insert(edit, EmojiPopup.emojiSpan(context, "1f602"));
        assertEquals("好[1f602]", edit.getText().toString());

        // Emoji the panel does not offer stay as they are.
        String message = ParseEmojiMsgUtil.convertToMsg(edit.getText(), context) + "\uD83D\uDE97";
        String stored = EmojiMessageConverter.getInstance(context).convert(message);
        assertEquals("好[e]1f602[/e]\uD83D\uDE97", stored);
        Spanned shown = ParseEmojiMsgUtil.getExpressionString(context, Html.fromHtml(stored));
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // The delete key takes the whole emoji.
        EmojiPopup.delete(edit);
        assertEquals("好", edit.getText().toString());
    }
}

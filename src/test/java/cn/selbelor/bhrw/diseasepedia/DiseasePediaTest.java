package cn.selbelor.bhrw.diseasepedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;

@RunWith(RobolectricTestRunner.class)
public class DiseasePediaTest extends ServerTest {
    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private DiseaseContentActivity openArticle() throws Exception {
        DiseasePediaActivity pedia = Robolectric.buildActivity(DiseasePediaActivity.class).setup().get();
        XListView list = (XListView) pedia.findViewById(R.id.pedia_list);
        TestServer.waitFor(() -> rows(list).getCount() == 10);
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(pedia).getNextStartedActivity();
        DiseaseContentActivity content = Robolectric.buildActivity(DiseaseContentActivity.class, intent).setup().get();
        // The article's detail has come when the wait for it ends.
        TestServer.waitFor(() -> content.progressDialog == null);
        assertEquals(1, rows(content.listView).getCount());
        return content;
    }

    @Test
    public void articlesOfTheUsersDiseaseArePaged() throws Exception {
        DiseasePediaActivity pedia = Robolectric.buildActivity(DiseasePediaActivity.class).setup().get();
        XListView list = (XListView) pedia.findViewById(R.id.pedia_list);
        TestServer.waitFor(() -> rows(list).getCount() == 10);
        View first = rows(list).getView(0, null, list);
        assertEquals("孩子得了肾病综合征", ((TextView) first.findViewById(R.id.pedia_article_title)).getText().toString());

        // Each page that comes moves page on; an empty one leaves it for the next try.
        pedia.onLoadMore();
        TestServer.waitFor(() -> rows(list).getCount() == 12);
        assertEquals(2, pedia.page);
        pedia.onLoadMore();
        long asked = System.currentTimeMillis();
        TestServer.waitFor(() -> System.currentTimeMillis() > asked + 500);
        assertEquals(12, pedia.dataList.size());
        assertEquals(2, pedia.page);
    }

    @Test
    public void anArticleIsReadAndCommentedWithEmoji() throws Exception {
        DiseaseContentActivity content = openArticle();
        View post = rows(content.listView).getView(0, null, content.listView);
        assertEquals("孩子得了肾病综合征", ((TextView) post.findViewById(R.id.pedia_item_title)).getText().toString());
        assertTrue(((TextView) post.findViewById(R.id.pedia_item_content)).getText().toString().startsWith("本文介绍"));

        // Not logged in: the server refuses the comment.
        EditText edit = (EditText) content.findViewById(R.id.pedia_comment_edit);
        edit.setText("有用");
        content.findViewById(R.id.pedia_send_btn).performClick();
        TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
        edit.setSelection(2);
        content.findViewById(R.id.pedia_emoji_btn).performClick();
        View panel = content.findViewById(R.id.pedia_emoji_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((GridView) ((ViewGroup) panel).getChildAt(0)).performItemClick(null, 0, 0);
        content.findViewById(R.id.pedia_send_btn).performClick();
        TestServer.waitFor(() -> rows(content.listView).getCount() == 2);

        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
        JSONObject comment = (JSONObject) rows(content.listView).getItem(1);
        assertEquals("有用[e]1f600[/e]", comment.getString("content"));
        View row = rows(content.listView).getView(1, null, content.listView);
        Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.pedia_item_content)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        assertEquals("张三", ((TextView) row.findViewById(R.id.pedia_item_user)).getText().toString());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        DiseaseContentActivity content = openArticle();
        ((EditText) content.findViewById(R.id.pedia_comment_edit)).setText("  ");
        content.findViewById(R.id.pedia_send_btn).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, content.progressDialog);

        // Comments load only on pull-up; an article without any says so.
        content.onLoadMore();
        TestServer.waitFor(() -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, content.page);
        assertEquals("孩子得了肾病综合征", JSON.parseObject(content.getIntent().getStringExtra("data")).getString("title"));
    }
}

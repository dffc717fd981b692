package cn.selbelor.bhrw.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.healthexam.RecordFragment;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.MediaFileParser;
import cn.selbelor.bhrw.widget.XListView;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends ServerTest {
    private DataSyncService sync;

    private void login(String account, String password, String uid) throws Exception {
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login(account, password, (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
        new UserSession(app).setUserId(uid);
        sync = Robolectric.buildService(DataSyncService.class).create().get();
    }

    /** Hands the sync service the intents the app started for it, as the system would. */
    private void relay() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DataSyncService.class.getName().equals(intent.getComponent().getClassName()))
                sync.onStartCommand(intent, 0, 1);
        }
    }

    private String myDiariesOnServer() throws Exception {
        AtomicReference<String> body = new AtomicReference<String>();
        ApiClient.getInstance().getMyDiaries(0, (s, b, c) -> body.set(b));
        TestServer.waitFor(() -> body.get() != null);
        return body.get();
    }

    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aDiaryWithAPictureAndAVoiceNoteIsSavedSyncedAndListed() throws Exception {
        login("13800000001", "123456", "1");
        DiaryActivity diaries = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        diaries.findViewById(R.id.img_title_right_pic).performClick();
        Intent write = shadowOf(diaries).getNextStartedActivity();
        DiaryEditorActivity editor = Robolectric.buildActivity(DiaryEditorActivity.class, write).setup().get();

        EditText body = (EditText) editor.findViewById(R.id.editor);
        body.append("今天复查，指标正常");
        // A photo from the camera (the host cannot start the camera here: its picture is given).
        editor.findViewById(R.id.editor_pen).performClick();
        assertTrue(editor.popupMenu.isShowing());
        File photo = new File(AppDirectory.getImageDir() + "20240102030405.png");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        Field photoUri = DiaryEditorActivity.class.getDeclaredField("photoUri");
        photoUri.setAccessible(true);
        photoUri.set(null, Uri.fromFile(photo));
        editor.onActivityResult(1, Activity.RESULT_OK, null);
        editor.findViewById(R.id.editor_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordFragment recorder = (RecordFragment) editor.getSupportFragmentManager().findFragmentByTag("record");
        recorder.getView().findViewById(R.id.recording_button_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) editor.findViewById(R.id.is_share_cb)).setChecked(true);

        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(editor.getString(R.string.hint_when_create_diary_success), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        String text = body.getText().toString();
        List<String> media = MediaFileParser.parseFileNames(text);
        assertEquals(2, media.size());
        assertEquals(photo.getName(), media.get(0));
        assertTrue(media.get(1).endsWith(".aac"));
        assertEquals(2, session.getMediaDao().count());
        relay();
        // The uploads run on their own: wait for the diary and its picture on the server.
        TestServer.waitFor(() -> myDiariesOnServer().contains("今天复查")
                && DataSyncService.getImageStream("1", photo.getName()) != null);

        // The latest shared diaries show it first, its picture fetched from the server.
        assertTrue(photo.delete());
        LatestDiaryFragment latest = (LatestDiaryFragment) diaries.getSupportFragmentManager().findFragmentByTag("mLatestDiaryFragment");
        latest.onRefresh();
        TestServer.waitFor(() -> rows(latest.listView).getCount() > 0 && photo.exists()
                && "张三".equals(text((View) rows(latest.listView).getItem(0), R.id.tv_person_name)));

        // My diaries on the server: grouped by month, this one first.
        diaries.findViewById(R.id.my_diary_radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyDiaryFragment mine = (MyDiaryFragment) diaries.getSupportFragmentManager().findFragmentByTag("mMyDiaryFragment");
        ExpandableListView list = (ExpandableListView) mine.getView().findViewById(R.id.my_diary_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        TestServer.waitFor(() -> groups.getGroupCount() == 2);
        View newest = groups.getChildView(0, 0, false, null, list);
        assertEquals("今天复查，指标正常", text(newest, R.id.diary_item_content).substring(0, 9));
        newest.performClick();
        Intent open = shadowOf(diaries).getNextStartedActivity();
        // The text comes back with its media markers (runs of white space as one).
        assertEquals(text.trim().replaceAll("\\s+", " "), open.getStringExtra("content").trim().replaceAll("\\s+", " "));
        assertEquals(1, open.getIntExtra("editable", 0));
        assertTrue(open.getBooleanExtra("is_checked", false));

        // Another device lacks the picture: opening the diary fetches it.
        assertTrue(photo.delete());
        DiaryEditorActivity reopened = Robolectric.buildActivity(DiaryEditorActivity.class, open).setup().get();
        TestServer.waitFor(photo::exists);
        assertEquals(reopened.getString(R.string.diary_edit), text(reopened.getWindow().getDecorView(), R.id.btn_title_center));
        reopened.findViewById(R.id.btn_title_right).performClick();
        assertEquals(reopened.getString(R.string.centre_diary), text(reopened.getWindow().getDecorView(), R.id.btn_title_center));
    }

    @Test
    public void anEmptyDiaryIsRefused() throws Exception {
        login("13800000001", "123456", "1");
        DiaryEditorActivity editor = Robolectric.buildActivity(DiaryEditorActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.editor)).setText("   ");
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(editor.getString(R.string.hint_when_empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        relay();
        assertEquals(0, session.getMediaDao().count());
    }

    @Test
    public void theLatestSharedDiariesArePagedAndOpenReadOnly() throws Exception {
        login("13800000001", "123456", "1");
        DiaryActivity diaries = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        LatestDiaryFragment latest = (LatestDiaryFragment) diaries.getSupportFragmentManager().findFragmentByTag("mLatestDiaryFragment");
        TestServer.waitFor(() -> rows(latest.listView).getCount() == 10);
        View first = (View) rows(latest.listView).getItem(0);
        assertEquals("李四", text(first, R.id.tv_person_name));
        assertTrue(text(first, R.id.tv_mood_msg).startsWith("第11天"));

        latest.onLoadMore();
        TestServer.waitFor(() -> rows(latest.listView).getCount() == 11);
        assertEquals(2, latest.page);
        latest.onRefresh();
        TestServer.waitFor(() -> latest.page == 1);
        assertEquals(10, rows(latest.listView).getCount());

        first = (View) rows(latest.listView).getItem(0);
        first.findViewById(R.id.my_head).performClick();
        assertEquals("2", shadowOf(diaries).getNextStartedActivity().getStringExtra("uid"));
        latest.listView.performItemClick(first, 1, 0);
        Intent open = shadowOf(diaries).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("editable", 1));
        DiaryEditorActivity reader = Robolectric.buildActivity(DiaryEditorActivity.class, open).setup().get();
        assertEquals("李四", text(reader.getWindow().getDecorView(), R.id.btn_title_center));
        Spanned shown = (Spanned) ((TextView) reader.findViewById(R.id.editor)).getText();
        assertTrue(shown.toString().startsWith("第11天"));
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        assertFalse(reader.findViewById(R.id.editor).isFocusable());
    }

    @Test
    public void myDiariesLoadPageAfterPage() throws Exception {
        login("13800000002", "654321", "2");
        DiaryActivity diaries = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        diaries.findViewById(R.id.my_diary_radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyDiaryFragment mine = (MyDiaryFragment) diaries.getSupportFragmentManager().findFragmentByTag("mMyDiaryFragment");
        TestServer.waitFor(() -> mine.page == 1);
        assertEquals(10, mine.adapter.getChildrenCount(0));
        // The end of the list asks for the next page; after the last one there is none to ask for.
        new MyDiaryFragment.MyDiaryScrollListener(mine).onScroll(null, 0, 10, 10);
        TestServer.waitFor(() -> mine.page == -1);
        assertEquals(11, mine.adapter.getChildrenCount(0));
        assertEquals("第1天：今天状态不错，按时吃药", JSON.parseObject(JSON.toJSONString(mine.adapter.getChild(0, 10)))
                .getString("content").replace("[e]1f600[/e]", ""));
    }

    @Test
    public void theLatestDiariesComeBackWholeAfterAnotherScreen() throws Exception {
        login("13800000001", "123456", "1");
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
        LatestDiaryFragment latest = (LatestDiaryFragment) controller.get().getSupportFragmentManager().findFragmentByTag("mLatestDiaryFragment");
        TestServer.waitFor(() -> rows(latest.listView).getCount() == 10);
        controller.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> latest.page == 1);
        latest.onLoadMore();
        TestServer.waitFor(() -> latest.page == 2);
        assertEquals(11, rows(latest.listView).getCount());
    }

    @Test
    public void myDiariesStartOverWhenTheScreenComesBackDuringALoad() throws Exception {
        login("13800000002", "654321", "2");
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
        controller.get().findViewById(R.id.my_diary_radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyDiaryFragment mine = (MyDiaryFragment) controller.get().getSupportFragmentManager().findFragmentByTag("mMyDiaryFragment");
        TestServer.waitFor(() -> mine.page == 1);
        // The next page is asked for, and the screen comes back before it arrives.
        new MyDiaryFragment.MyDiaryScrollListener(mine).onScroll(null, 0, 10, 10);
        controller.pause().resume();
        // Page 0 comes first again (the end of the list may then ask for the next).
        TestServer.waitFor(() -> mine.page != 0 && !mine.loading);
        assertTrue(mine.adapter.getChildrenCount(0) >= 10);
    }
}

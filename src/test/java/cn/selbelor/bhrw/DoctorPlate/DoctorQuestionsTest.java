package cn.selbelor.bhrw.DoctorPlate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.util.ApiClient;

/** Asking a doctor: the doctors of a board, a doctor's questions, a new question. */
@RunWith(RobolectricTestRunner.class)
public class DoctorQuestionsTest extends ServerTest {
    static void login(String phone, String password) throws Exception {
        final boolean[] done = new boolean[1];
        ApiClient.getInstance().login(phone, password, (status, body, cookies) -> done[0] = true);
        TestServer.waitFor(() -> done[0]);
    }

    /** The questions the server holds for doctor 1 on board 15. */
    static com.alibaba.fastjson.JSONArray questions(String status) throws Exception {
        final String[] reply = new String[1];
        ApiClient.getInstance().loadMyProblems("15", "1", status, "", 1, (s, body, cookies) -> reply[0] = body);
        TestServer.waitFor(() -> reply[0] != null);
        return JSON.parseObject(reply[0]).getJSONObject("data").getJSONArray("list");
    }

    @Test
    public void doctorsOfABoardOpenTheirQuestions() throws Exception {
        final DoctorAskActivity ask = Robolectric.buildActivity(DoctorAskActivity.class,
                new Intent().putExtra("weiba_id", "15")).setup().get();
        TestServer.waitFor(() -> ask.problemData.size() == 2);
        ask.listView.performItemClick(null, 1, 0);
        Intent next = shadowOf(ask).getNextStartedActivity();
        assertEquals(MyProblemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王建国", next.getStringExtra("doc_name"));
        assertEquals("1", next.getStringExtra("doctor_id"));

        // A load-more empties the list at once: a layout before the next page comes does not throw.
        ask.onLoadMore();
        ask.listView.layout(0, 0, 480, 800);
    }

    @Test
    public void doctorsQuestionsFilterByTopicAndByMine() throws Exception {
        Intent intent = new Intent().putExtra("doc_name", "王建国").putExtra("doctor_id", "1").putExtra("weiba_id", "15");
        final MyProblemActivity list = Robolectric.buildActivity(MyProblemActivity.class, intent).setup().get();
        TestServer.waitFor(() -> list.questions.size() == 2);
        assertEquals("全部留言", list.expandAdapter.getGroup(0));
        assertEquals(4, list.expandAdapter.getChildrenCount(0));
        // Logged out, asking is refused.
        list.findViewById(R.id.btn_add).performClick();
        assertEquals("抱歉！您还未登陆，请先登陆！", ShadowToast.getTextOfLatestToast());

        list.onChildClick(list.topicListView, null, 0, 1, 0);
        TestServer.waitFor(() -> list.questions.size() == 1);
        assertEquals("检查报告", list.expandAdapter.getGroup(0));

        login("13800000002", "654321");
        list.onChildClick(list.topicListView, null, 0, 0, 0);
        TestServer.waitFor(() -> list.questions.size() == 2);
        list.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> list.questions.size() == 1 && "self".equals(list.status));
        assertEquals("李四", list.questions.getJSONObject(0).getString("uname"));
        list.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(123, ask.requestCode);
        assertEquals("1", ask.intent.getStringExtra("doctor_id"));
    }

    @Test
    public void aListOpenedOnATopicShowsThatTopicOnly() throws Exception {
        Intent intent = new Intent().putExtra("doc_name", "王建国").putExtra("doctor_id", "1").putExtra("weiba_id", "15")
                .putExtra("topic_name", "检查报告").putExtra("topic_id", "2");
        final MyProblemActivity list = Robolectric.buildActivity(MyProblemActivity.class, intent).setup().get();
        TestServer.waitFor(() -> list.loadCount == 1);
        assertEquals("检查报告", list.expandAdapter.getGroup(0));
        assertEquals(1, list.questions.size());
        assertEquals("2", list.questions.getJSONObject(0).getString("topic_id"));
    }

    @Test
    public void questionWithATopicAndAPhotoReachesTheDoctor() throws Exception {
        login("13800000001", "123456");
        final EditProblemActivity form = Robolectric.buildActivity(EditProblemActivity.class,
                new Intent().putExtra("doctor_id", "1").putExtra("weiba_id", "15")).setup().get();
        TestServer.waitFor(() -> form.topicGroup.getChildCount() == 3);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        form.cameraUri = Uri.fromFile(photo);
        form.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(1, form.photoPaths.size());
        // A tap on the photo opens it for drawing; the drawn photo replaces both copies.
        shadowOf(form).setCurrentFocus(form.titleEdit);
        form.onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult draw = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(photo.getPath(), draw.intent.getStringExtra("path"));
        Bitmap shown = MyPhotoActivity.photos.get(0);
        form.onActivityResult(3, Activity.RESULT_OK, null);
        assertTrue(shown.isRecycled());
        assertEquals(1, MyPhotoActivity.photos.size());

        form.titleEdit.setText("血肌酐偏高");
        form.contentEdit.setText("最近一次血肌酐130，需要复查吗？");
        form.findViewById(R.id.btn_title_right).performClick();
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());
        ((RadioButton) form.topicGroup.getChildAt(1)).setChecked(true);
        form.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JSONObject asked = questions("").getJSONObject(0);
        assertEquals("血肌酐偏高", asked.getString("title"));
        assertEquals("检查报告", asked.getString("topic_name"));
        assertEquals("1", asked.getString("status"));
        assertTrue(asked.getJSONArray("images").getString(0).contains("/data/upload/"));
    }

    @Test
    public void photoViewerPagesThroughThePhotos() {
        MyPhotoActivity.photos.clear();
        MyPhotoActivity.photos.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        MyPhotoActivity.photos.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        MyPhotoActivity viewer = Robolectric.buildActivity(MyPhotoActivity.class, new Intent().putExtra("ID", 1)).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", viewer.getTitle().toString());
    }
}

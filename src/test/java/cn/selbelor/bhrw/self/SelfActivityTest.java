package cn.selbelor.bhrw.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.bean.Hospital;
import stubserver.Self;

/** Me: the profile page, the old "me" tab, the level page and the current-disease dialog. */
@RunWith(RobolectricTestRunner.class)
public class SelfActivityTest extends ServerTest.LoggedIn {
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileCountsPostsAndCommunities() throws Exception {
        SelfActivity a = Robolectric.buildActivity(SelfActivity.class).setup().get();
        TestServer.waitFor(() -> text(a, R.id.name_top).equals("张三"));
        assertEquals("男", text(a, R.id.name_topsex));
        int age = Period.between(LocalDate.of(1985, 3, 12), LocalDate.now()).getYears();
        assertEquals(age + "岁", text(a, R.id.name_topage));
        assertEquals("3", text(a, R.id.wodetiezismall));
        assertEquals("3", text(a, R.id.fansmall));
        assertEquals("1", text(a, R.id.guansmall));
        assertEquals("大家好", text(a, R.id.title1));
        assertEquals("激素减量的经验", text(a, R.id.title3));
        LinearLayout communities = (LinearLayout) a.findViewById(R.id.sicklistitem);
        assertEquals(1, communities.getChildCount());
        assertEquals("肾病综合征", ((TextView) communities.getChildAt(0).findViewById(R.id.self_mytitle)).getText());

        a.findViewById(R.id.title3_layout).performClick();
        Intent thread = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowThreadPageActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(2, thread.getIntExtra("thread_id", 0));
        assertEquals(1, thread.getIntExtra("digest", 0));
        a.findViewById(R.id.title1_layout).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().hasExtra("top"));

        a.findViewById(R.id.postlist_bottom).performClick();
        Intent posts = shadowOf(a).getNextStartedActivity();
        assertEquals(PostCountActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("1", posts.getStringExtra("fuid"));
        a.findViewById(R.id.btn_title_right).performClick();
        assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("fuid"));
    }

    @Test
    public void aProfileThatCannotBeLoadedClosesTheProgressDialog() throws Exception {
        TestServer.pointAt("http://127.0.0.1:1");
        Robolectric.buildActivity(SelfActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MyProgressDialog);
        TestServer.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void theOldMeTabShowsCountsAndVisitRecords() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelfFragment f = SelfFragment.newInstance(3);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        TestServer.waitFor(() -> "张三".equals(((TextView) f.getView().findViewById(R.id.my_name)).getText().toString())
                && f.sicklist.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) f.getView().findViewById(R.id.fbcount)).getText().toString());
        assertEquals("1", ((TextView) f.getView().findViewById(R.id.myrecount)).getText().toString());
        ExpandableListView records = (ExpandableListView) f.getView().findViewById(R.id.exlistview);
        assertEquals(1, records.getExpandableListAdapter().getGroupCount());
        android.view.View child = records.getExpandableListAdapter().getChildView(0, 0, true, null, records);
        assertEquals("王建国", ((TextView) child.findViewById(R.id.registordoader)).getText().toString());
        assertEquals("泼尼松片", ((TextView) child.findViewById(R.id.registor_department)).getText().toString());
    }

    @Test
    public void theLevelPageShowsPointsAndLevels() throws Exception {
        SelfLevelActivity a = Robolectric.buildActivity(SelfLevelActivity.class).setup().get();
        TestServer.waitFor(() -> text(a, R.id.user_level).equals("LV2"));
        assertEquals("张三", text(a, R.id.user_name));
        assertEquals("LV3", text(a, R.id.next_level));
        assertEquals("20", text(a, R.id.now_point));
        assertEquals("100", text(a, R.id.next_pointTextView));
        assertEquals(80, ((ProgressBar) a.findViewById(R.id.progressBar1)).getMax());
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.user_levelLayout)).getChildCount());
    }

    @Test
    public void theDiseaseDialogSetsTheCurrentBoard() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView current = new TextView(host);
        List<Hospital> records = new ArrayList<Hospital>();
        for (String[] r : new String[][] { { "12", "狼疮性肾炎", "0" }, { "0", "自定义病", "1" } }) {
            Hospital h = new Hospital();
            h.setWeiba_id(r[0]);
            h.setWeiba_name(r[1]);
            h.setOweiba_id(r[2]);
            records.add(h);
        }
        SickDialog dialog = SickDialog.createDialog(host, current, records);
        dialog.show();
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.sicklist);
        assertEquals(1, rows.getChildCount());
        long t = SystemClock.uptimeMillis();
        rows.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("狼疮性肾炎", current.getText().toString());
        assertEquals("12", new UserSession(RuntimeEnvironment.getApplication()).getWeibaId());
        TestServer.waitFor(() -> "12".equals(Self.user(server, "1").getString("weiba_id")));
    }
}

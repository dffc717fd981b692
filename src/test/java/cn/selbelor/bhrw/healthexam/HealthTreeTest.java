package cn.selbelor.bhrw.healthexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.dao.greendao.BloodGlucose;
import cn.selbelor.bhrw.dao.greendao.BloodPressure;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.TestDb;
import cn.selbelor.bhrw.right.UserSession;

@RunWith(RobolectricTestRunner.class)
public class HealthTreeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DaoSession session;

    @Before
    public void setUp() {
        session = TestDb.fresh(app);
        new UserSession(app).setUserId("1");
    }

    private static void tapCell(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String group(ExpandableListView tree, int position) {
        return tree.getExpandableListAdapter().getGroup(position).toString().replace('\u00a0', ' ');
    }

    private static Class<?> started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void treeShowsTheLatestValueOfEachChosenMeasureAndChoosingChangesIt() {
        session.getBloodPressureDao().insert(new BloodPressure(1L, "1", 150, 95, new Date(1000000), new Date(1), new Date()));
        session.getBloodPressureDao().insert(new BloodPressure(2L, "1", 118, 76, new Date(2000000), new Date(2), new Date()));
        session.getBloodPressureDao().insert(new BloodPressure(3L, "2", 90, 50, new Date(3000000), new Date(3), new Date()));
        session.getBloodGlucoseDao().insert(new BloodGlucose(4L, "1", true, 6.5f, new Date(1000000), new Date(4), new Date()));

        // Choose glucose, then blood pressure, as the common measures.
        MoreHealthEditActivity edit = Robolectric.buildActivity(MoreHealthEditActivity.class).setup().get();
        tapCell((GridView) edit.findViewById(R.id.health_grid_view_a), 1);
        tapCell((GridView) edit.findViewById(R.id.health_grid_view_a), 0);
        assertEquals(View.INVISIBLE, ((GridView) edit.findViewById(R.id.health_grid_view_a)).getAdapter()
                .getView(0, null, null).findViewById(R.id.image_add).getVisibility());
        edit.findViewById(R.id.btn_title_right).performClick();
        assertEquals("1,0,", new UserSession(app).getPreference("1custom"));

        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        HealthTreeFragment fragment = new HealthTreeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ExpandableListView tree = (ExpandableListView) fragment.getView().findViewById(R.id.main_elist_healty);
        assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
        assertEquals("血糖  空腹 6.5 mmol/L (注意)", group(tree, 0));
        assertEquals("血压  118/76 mmHg (正常)", group(tree, 1));
        assertEquals(2, tree.getExpandableListAdapter().getChildrenCount(1));
        LinearLayout labels = (LinearLayout) fragment.getView().findViewById(R.id.custom_linearlayout);
        assertEquals(3, labels.getChildCount());
        labels.getChildAt(0).performClick();
        assertEquals(BloodGlucoseActivity.class, started(host.get()));
        View child = tree.getExpandableListAdapter().getChildView(1, 0, false, null, tree);
        child.performClick();
        Intent editor = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(BloodPressureActivity.class, classOf(editor));
        assertEquals(2L, editor.getLongExtra("id", -1));

        // "更多" lists all measures and the common ones; a common one opens its screen.
        labels.getChildAt(2).performClick();
        assertEquals(MoreMeasuresActivity.class, started(host.get()));
        MoreMeasuresActivity more = Robolectric.buildActivity(MoreMeasuresActivity.class).setup().get();
        GridView common = (GridView) more.findViewById(R.id.custom_first);
        assertEquals(2, common.getAdapter().getCount());
        common.getAdapter().getView(1, null, common).performClick();
        assertEquals(BloodPressureActivity.class, started(more));
        assertTrue(more.isFinishing());

        // Taking glucose off the common measures leaves blood pressure alone in the tree.
        edit = Robolectric.buildActivity(MoreHealthEditActivity.class).setup().get();
        GridView chosen = (GridView) edit.findViewById(R.id.gv_selected);
        chosen.getAdapter().getView(0, null, chosen).performClick();
        assertEquals(1, chosen.getAdapter().getCount());
        edit.findViewById(R.id.btn_title_right).performClick();
        host.pause().stop().start().resume();
        assertEquals(1, tree.getExpandableListAdapter().getGroupCount());
        assertEquals("血压  118/76 mmHg (正常)", group(tree, 0));
        assertEquals(2, labels.getChildCount());
    }

    @Test
    public void healthHomeSwitchesPagesAndItsTitleButtonsWork() {
        HealthExamActivity home = Robolectric.buildActivity(HealthExamActivity.class).setup().get();
        assertEquals("默认病历夹", session.getDossierDao().load(1L).getName());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("mHealthTree").isVisible());
        home.findViewById(R.id.dossier).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("mDossier").isVisible());
        assertEquals(home.getString(R.string.health_dossier), ((TextView) home.findViewById(R.id.btn_title_center)).getText());
        home.findViewById(R.id.health_tree).performClick();
        home.findViewById(R.id.img_title_right_pic).performClick();
        Intent newCheck = shadowOf(home).getNextStartedActivity();
        assertEquals(CheckInfoEditorActivity.class, classOf(newCheck));
        assertEquals(0, newCheck.getIntExtra("type", -1));
        home.findViewById(R.id.img_title_left_pic).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void cancelledCameraOpensNoReport() {
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        HealthTreeFragment fragment = new HealthTreeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        cn.selbelor.bhrw.app.MyApplication.userToken = AppDirectory.getImageDir() + "201403050830.jpg";
        fragment.onActivityResult(222, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void commonMeasuresEmptiedElsewhereLeaveTheMoreScreensGrid() {
        new UserSession(app).saveSetting("1custom", "1,0");
        ActivityController<MoreMeasuresActivity> more = Robolectric.buildActivity(MoreMeasuresActivity.class).setup();
        GridView common = (GridView) more.get().findViewById(R.id.custom_first);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(2, common.getChildCount());
        more.pause().stop();
        new UserSession(app).saveSetting("1custom", "");
        more.restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(0, common.getChildCount());
    }
}

package cn.selbelor.bhrw.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.dao.greendao.BloodPressure;
import cn.selbelor.bhrw.dao.greendao.BodyTemperature;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.TestDb;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.healthexam.CheckInfoEditorActivity;
import cn.selbelor.bhrw.message.MessageActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.CollectCountActivity;
import cn.selbelor.bhrw.self.SelfActivity;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.setting.SettingActivity;
import cn.selbelor.bhrw.util.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private NewMainActivity main;

    /** Logs the seeded user 张三 (board 15) in, as the login screen does. */
    private void logIn() throws Exception {
        AtomicReference<String> reply = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> reply.set(body));
        TestServer.waitFor(() -> reply.get() != null);
        new UserSession(app).saveUser(new JSONObject(reply.get()).getJSONObject("data"));
    }

    private void post(String title) throws Exception {
        AtomicReference<String> reply = new AtomicReference<String>();
        ApiClient.getInstance().postThread(15, "内容", title, 0, (s, body, c) -> reply.set(body));
        TestServer.waitFor(() -> reply.get() != null);
    }

    private void start() {
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void tab(int id) {
        ((RadioButton) main.findViewById(id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String title(ListView list, int row) {
        return ((IndexFragment.ThreadItem) list.getItemAtPosition(row)).title;
    }

    @Test
    public void indexShowsTheLatestRecordAndTheBoardsThreadsWithRefreshAndMore() throws Exception {
        logIn();
        DaoSession db = TestDb.fresh(app);
        db.getBloodPressureDao().insert(new BloodPressure(null, "1", 150, 95,
                new Date(System.currentTimeMillis() - DAY), new Date(), new Date()));
        db.getBodyTemperatureDao().insert(new BodyTemperature(null, "1", 37.2f,
                new Date(System.currentTimeMillis() - 3 * DAY), new Date(), new Date()));
        for (int i = 0; i < 7; i++)
            post("帖子" + i);
        start();
        final ListView list = (ListView) main.findViewById(R.id.activty_listview);
        TestServer.waitFor(() -> list.getCount() == 13 && text(R.id.content_txt).equals("张三"));

        assertEquals("收缩压: 150   舒张压: 95 ", text(R.id.today_summary));
        // Board 15's threads, newest first: 4 seeded and 7 posted, 10 to a page.
        assertEquals("新人报到，请多关照", title(list, 2));
        assertEquals("帖子6", title(list, 3));
        list.performItemClick(null, 2, 0);
        Intent thread = started();
        assertEquals(ShowThreadPageActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(1, thread.getIntExtra("thread_id", 0));
        assertEquals(15, thread.getIntExtra("weiba_id", 0));
        main.findViewById(R.id.self_center).performClick();
        assertEquals(SelfActivity.class.getName(), started().getComponent().getClassName());

        IndexFragment index = (IndexFragment) main.getSupportFragmentManager().findFragmentByTag("index");
        // A page that fails to load comes with the next load-more.
        TestServer.pointAt("http://127.0.0.1:1");
        index.onLoadMore();
        TestServer.waitFor(() -> main.getString(R.string.prompt_connect_net_fail_hint).equals(ShadowToast.getTextOfLatestToast()));
        TestServer.pointAt("http://127.0.0.1:" + server.getPort());
        index.onLoadMore();
        TestServer.waitFor(() -> list.getCount() == 14);
        post("最新的帖子");
        index.onRefresh();
        TestServer.waitFor(() -> list.getCount() == 15);
        assertEquals("最新的帖子", title(list, 2));
    }

    @Test
    public void guestsHeaderButtonsAndTheHealthTab() throws Exception {
        start();
        // The avatar asks a guest to log in.
        main.findViewById(R.id.self_center).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("抱歉！您还未登陆，请先登陆！", ShadowToast.getTextOfLatestToast());
        // The message badge: the chat server's unread messages and notifications; it opens the
        // message centre.
        app.sendBroadcast(new Intent("chatmsg_num").putExtra("messagecontent", "{\"type\":\"chatmsg_num\",\"num\":2}"));
        app.sendBroadcast(new Intent("notice_num").putExtra("messagecontent", "{\"type\":\"notice_num\",\"num\":1}"));
        ShadowLooper.idleMainLooper();
        assertEquals("3", text(R.id.numTextView));
        main.findViewById(R.id.RightContainer).performClick();
        assertEquals(MessageActivity.class.getName(), started().getComponent().getClassName());

        // The health button opens the health tab, on its tree page; its title bar has the "+".
        main.findViewById(R.id.health_category).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) main.findViewById(R.id.healthMainTab)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("health").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mHealthTree").isVisible());
        main.findViewById(R.id.dossierTab).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mDossier").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("mHealthTree").isVisible());
        main.findViewById(R.id.analysisTab).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mHealthAnalysis").isVisible());
        main.findViewById(R.id.healthTab).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.img_title_right_pic).performClick();
        Intent editor = started();
        assertEquals(CheckInfoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("type", -1));
    }

    @Test
    public void theChosenSkinStays() {
        start();
        main.findViewById(R.id.skin_change_icon).performClick();
        Intent asked = started();
        SkinChangeActivity skins = Robolectric.buildActivity(SkinChangeActivity.class, asked).setup().get();
        ListView list = (ListView) skins.findViewById(R.id.skinList);
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(6, shadowOf(skins).getResultCode());
        shadowOf(main).receiveResult(asked, 6, shadowOf(skins).getResultIntent());
        assertEquals(R.drawable.skin_red, skinShown());

        // A later start shows it, and the skin list ticks it.
        start();
        assertEquals(R.drawable.skin_red, skinShown());
        skins = Robolectric.buildActivity(SkinChangeActivity.class).setup().get();
        assertEquals(3, skins.selectedIndex);
    }

    private int skinShown() {
        return shadowOf(((android.widget.ImageView) main.findViewById(R.id.skin_image)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void communityAndFoundTabsAndEachFoundEntryOpensItsScreen() {
        start();
        tab(R.id.coummunityTab);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("coummunity").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("index").isVisible());
        tab(R.id.foundTab);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("found").isVisible());
        assertEquals(main.getString(R.string.found_title), main.getCenterText());
        ListView entries = (ListView) main.findViewById(R.id.found_list);
        assertEquals(FoundFragment.SCREENS.length, entries.getCount());
        for (int i = 0; i < entries.getCount(); i++) {
            entries.performItemClick(null, i, i);
            assertEquals(FoundFragment.SCREENS[i].getName(), started().getComponent().getClassName());
        }
        tab(R.id.indexTab);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("index").isVisible());
        assertEquals(main.getString(R.string.title_home), main.getCenterText());
    }

    @Test
    public void mineTabShowsTheUserAndOpensFavouritesOnlyWhenLoggedIn() throws Exception {
        start();
        tab(R.id.mineTab);
        main.findViewById(R.id.mineCollectLayout).performClick();
        assertNull(started());
        assertEquals("抱歉！您还未登陆，请先登陆！", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.mineSettingLayout).performClick();
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());

        logIn();
        app.sendBroadcast(new Intent("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals("张三", text(R.id.mineNameTxt));
        assertEquals("坚持记录", text(R.id.mineVipTagTxt));
        assertEquals("张三", text(R.id.content_txt));
        main.findViewById(R.id.mineCollectLayout).performClick();
        assertEquals(CollectCountActivity.class.getName(), started().getComponent().getClassName());
        main.findViewById(R.id.mineAccountLayout).performClick();
        assertEquals(SelfActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        start();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

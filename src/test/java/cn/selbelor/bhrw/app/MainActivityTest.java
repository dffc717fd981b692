package cn.selbelor.bhrw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.message.TalknotifyService;
import cn.selbelor.bhrw.reminder.ReminderFragment;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.SelfActivity;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.setting.SettingActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.SessionHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        SessionHelper.release();
        String[] reply = { null };
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> reply[0] = body);
        TestServer.waitFor(() -> reply[0] != null);
        new UserSession(RuntimeEnvironment.getApplication())
                .saveUser(new JSONObject(reply[0]).getJSONObject("data"));
        MainActivity.backPressedOnce = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // The main screen opens the chat socket: it goes with the test.
        SessionHelper.setListener(null);
        SessionHelper.release();
        TestServer.stop(server);
        ApiClient.getInstance().logout();
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        // The first tab is chosen at the start: the reminders' calendar.
        assertTrue(main.findViewById(R.id.reminder_tab).isSelected());
        assertTrue(main.reminderFragment.isVisible());
        assertTrue(main.findViewById(R.id.calendentimepicker).isShown());

        main.findViewById(R.id.advisory_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.messageFragment.isVisible());
        assertFalse(main.reminderFragment.isVisible());

        main.findViewById(R.id.group_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.cityFragment.isVisible());

        main.findViewById(R.id.infomation_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.notificationFragment.isVisible());
        assertTrue(((RadioButton) main.findViewById(R.id.infomation_tab)).isChecked());

        main.findViewById(R.id.self_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.selfFragment.isVisible());
        assertFalse(((RadioButton) main.findViewById(R.id.infomation_tab)).isChecked());
        assertEquals("我", main.getCenterText());

        // Back to the first tab: the same page again.
        ReminderFragment reminders = main.reminderFragment;
        main.findViewById(R.id.reminder_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reminders == main.reminderFragment && reminders.isVisible());
        assertFalse(main.selfFragment.isVisible());
    }

    /** Runs the drawer's slide to its end, as the frames of the screen would. */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private void choose(int tab) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names in a list of users or chats (a user list puts its own header row first). */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.user_name);
            if (name != null)
                names.append(names.length() > 0 ? "," : "").append(name.getText());
        }
        return names.toString();
    }

    @Test
    public void messagesTabShowsRecentChatsFriendsAndNotifications() throws Exception {
        ServiceController<TalknotifyService> service = Robolectric
                .buildService(TalknotifyService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> SessionHelper.getClient().isOpen());
        SessionHelper.getClient().send("{\"type\":\"say\",\"to_siteuid\":\"3\",\"content\":\"你好\"}");

        choose(R.id.advisory_tab);
        ListView chats = (ListView) main.findViewById(R.id.web_share_list);
        TestServer.waitFor(() -> names(chats).equals("王五"));
        shadowOf(chats).performItemClick(0);
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("from_uid"));

        main.findViewById(R.id.friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitFor(() -> names((ListView) main.findViewById(R.id.peoplelistView)).equals("王五"));

        main.findViewById(R.id.notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("message").isDetached());
        choose(R.id.infomation_tab);
        assertTrue(main.notificationFragment.isVisible());
        ListView notices = (ListView) main.findViewById(R.id.web_share_list);
        TestServer.waitFor(() -> notices.getAdapter().getCount() == 2);
        assertEquals("赵六回复了你的帖子", ((TextView) ((View) notices.getAdapter().getItem(0))
                .findViewById(R.id.notice_title)).getText().toString());
        service.destroy();
    }

    @Test
    public void groupTabShowsUsersNearbyWithFiltersRecommendedAndFollowed() throws Exception {
        choose(R.id.group_tab);
        ListView nearby = (ListView) main.findViewById(R.id.user_list);
        TestServer.waitFor(() -> names(nearby).equals("王五,赵六") || names(nearby).equals("赵六,王五"));
        // The first filter tab is the gender: 女 leaves 赵六.
        main.findViewById(R.id.city).performClick();
        ListView genders = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.filter_list);
        shadowOf(genders).performItemClick(2);
        TestServer.waitFor(() -> names(nearby).equals("赵六"));

        main.findViewById(R.id.recommend_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recommended = (ListView) main.findViewById(R.id.listview);
        TestServer.waitFor(() -> names(recommended).contains("李四"));
        assertFalse(names(recommended).contains("王五"));
        shadowOf(recommended).performItemClick(1);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), card.getComponent().getClassName());

        main.findViewById(R.id.group_chat_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView follows = (ListView) main.findViewById(R.id.listview);
        TestServer.waitFor(() -> names(follows).equals("王五"));
    }

    @Test
    public void selfTabShowsTheProfileCard() throws Exception {
        choose(R.id.self_tab);
        TextView name = (TextView) main.findViewById(R.id.my_name);
        TestServer.waitFor(() -> "张三".equals(name.getText().toString()));
        assertTrue(name.isShown());
    }

    @Test
    public void theDrawerOpensAndItsRowsOpenTheirScreens() {
        main.findViewById(R.id.self_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.fl_fragment_container);
        assertFalse(drawer.isDrawerOpen(left));

        main.findViewById(R.id.img_title_left_pic).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(left));
        // Opened once, it no longer opens by itself at the start.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
                .getBoolean("navigation_drawer_learned", false));
        ListView rows = (ListView) main.navigationDrawer.getView();
        assertEquals("我", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());

        rows.performItemClick(null, 0, 0);
        assertEquals(SelfActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 2, 2);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(left));
    }

    @Test
    public void afterLogoutTheDrawerOffersTheLogin() {
        choose(R.id.self_tab);
        ApiClient.getInstance().logout();
        main.sendBroadcast(new Intent("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen goes back to its first tab.
        assertTrue(main.reminderFragment.isVisible());
        ListView rows = (ListView) main.navigationDrawer.getView();
        assertEquals(main.getString(R.string.drawer_login),
                ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        rows.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRightDrawerShowsTheUserAndMore() throws Exception {
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.fl_rightitem_flatmenu);
        TestServer.waitFor(() -> rows.getChildCount() == 3);
        TextView name = (TextView) rows.getChildAt(1);
        assertEquals("张三", name.getText().toString());

        name.performClick();
        assertEquals(SelfActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(2).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The host opens and closes it.
        RightDrawerFragment right = (RightDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.right_drawer);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        right.toggleDrawer();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(right.getView()));
        right.toggleDrawer();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(right.getView()));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnceMoreAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        main.onBackPressed();
        Thread.sleep(2300);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void unreadCountsShowOnTheirTabs() {
        main.sendBroadcast(new Intent("chatmsg_num").putExtra("messagecontent",
                "{\"type\":\"chatmsg_num\",\"num\":3}"));
        main.sendBroadcast(new Intent("notice_num").putExtra("messagecontent",
                "{\"type\":\"notice_num\",\"num\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("咨询(3)", ((Button) main.findViewById(R.id.advisory_tab)).getText().toString());
        assertEquals("消息", ((TextView) main.findViewById(R.id.infomation_tab)).getText().toString());
        // The reply to the screen's "lastchat": the unread messages of each conversation, summed.
        main.sendBroadcast(new Intent("chat_list").putExtra("messagecontent",
                "{\"type\":\"chat_list\",\"data\":[{\"num\":\"2\"},{\"num\":\"0\"}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("咨询(2)", ((Button) main.findViewById(R.id.advisory_tab)).getText().toString());
    }
}

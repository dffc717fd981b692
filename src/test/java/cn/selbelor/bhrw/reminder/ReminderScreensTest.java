package cn.selbelor.bhrw.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.customview.KCalendar;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.MoreThings;
import cn.selbelor.bhrw.dao.greendao.TestDb;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest {
    private static final long DAY = 24L * 3600 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private DaoSession session;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        session = TestDb.fresh(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new UserSession(app).setUserId("1");
    }

    /** Logged in, changes are handed to DataSyncService. */
    private void login() throws Exception {
        TestServer.start();
        AtomicReference<String> done = new AtomicReference<String>();
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done.set(body));
        TestServer.waitFor(() -> done.get() != null);
    }

    /** The next sync message the app handed to DataSyncService. */
    private JSONObject nextSync() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (DataSyncService.ACTION_UPLOAD_UPDATE.equals(intent.getAction()))
                return new JSONObject(intent.getStringExtra(DataSyncService.KEY_DATA));
        return null;
    }

    private void assertSync(String operate, String table, long id) throws Exception {
        JSONObject message = nextSync();
        assertEquals(operate, message.getString("operate"));
        assertEquals(table, message.getString("table_name"));
        assertEquals(id, new JSONArray(message.getString("value")).getJSONObject(0).getLong("id"));
    }

    /** Today's midnight plus the days, at the hour and minute. */
    private static Date at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String count(View root, int row) {
        return ((TextView) root.findViewById(row).findViewById(R.id.right_detail_text)).getText().toString();
    }

    /** The calendar's cell of the day (the grid shows a few days of the next month too). */
    private static ViewGroup cell(KCalendar calendar, Date day) {
        String key = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day);
        String[][] dates = ReflectionHelpers.getField(calendar, "cellDates");
        ViewGroup rows = (ViewGroup) ((ViewGroup) calendar.getCurrentView()).getChildAt(1);
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 7; c++)
                if (key.equals(dates[r][c]))
                    return (ViewGroup) ((ViewGroup) rows.getChildAt(r)).getChildAt(c);
        throw new AssertionError(key);
    }

    private static boolean marked(KCalendar calendar, Date day) {
        return cell(calendar, day).getChildCount() == 2;
    }

    private void seedReminders() {
        Date now = new Date();
        session.getMediReminderDao().insert(new MediReminder(1L, "1", "泼尼松", "片", 2f, "饭后", true,
                at(0, 0, 0), at(1, 0, 0), "08:00", 1, now, now));
        session.getCureScheduleDao().insert(new CureSchedule(2L, "1", "第一医院", "第一医院", "王医生", "空腹", true,
                at(1, 10, 0), new Date(now.getTime() + 1), now));
        MoreThings memo = new MoreThings();
        memo.setId(3L);
        memo.setUserId("1");
        memo.setRemark("买药");
        memo.setNotifyTime(at(1, 15, 0));
        memo.setEnable(true);
        memo.setCreateDate(new Date(now.getTime() + 2));
        memo.setUpdateDate(now);
        session.getMoreThingsDao().insert(memo);
        MoreThings others = new MoreThings();
        others.setId(4L);
        others.setUserId("2");
        others.setRemark("别人的");
        others.setNotifyTime(at(3, 9, 0));
        others.setEnable(true);
        others.setCreateDate(new Date(now.getTime() + 3));
        others.setUpdateDate(now);
        session.getMoreThingsDao().insert(others);
    }

    @Test
    public void calendarMarksTheUsersDaysCountsTheTappedDayAndListsItsItems() {
        seedReminders();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ReminderFragment fragment = new ReminderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        KCalendar calendar = (KCalendar) root.findViewById(R.id.calendentimepicker);

        assertTrue(marked(calendar, at(0, 0, 0)));
        assertTrue(marked(calendar, at(1, 0, 0)));
        assertFalse(marked(calendar, at(2, 0, 0)));
        assertFalse(marked(calendar, at(3, 0, 0)));
        assertEquals("1", count(root, R.id.reminder_med_view));
        assertEquals("0", count(root, R.id.reminder_exam_view));
        assertEquals("0", count(root, R.id.reminder_notes_view));

        cell(calendar, at(2, 0, 0)).performClick();
        assertEquals("0", count(root, R.id.reminder_med_view));
        cell(calendar, at(1, 0, 0)).performClick();
        assertEquals("1", count(root, R.id.reminder_med_view));
        assertEquals("1", count(root, R.id.reminder_exam_view));
        assertEquals("1", count(root, R.id.reminder_notes_view));

        root.findViewById(R.id.reminder_exam_view).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(2, list.getIntExtra("type", 0));
        DisplayListActivity screen = Robolectric.buildActivity(DisplayListActivity.class, list).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("第一医院", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        String when = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(at(1, 0, 0)) + " 10:00";
        assertEquals(when, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        rows.performItemClick(row, 0, 0);
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayRemdInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(2L, info.getLongExtra("key_id", -1));
        assertEquals(2, info.getIntExtra("key_type", 0));

        host.findViewById(R.id.title_right_iv_2).performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月",
                text(host, R.id.title_right_tv));
    }

    @Test
    public void aVisitAtMidnightIsCountedAndListedOnItsDay() {
        Date now = new Date();
        session.getCureScheduleDao().insert(new CureSchedule(7L, "1", "第一医院", "第一医院", "王医生", "", true,
                at(1, 0, 0), now, now));
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ReminderFragment fragment = new ReminderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        cell((KCalendar) root.findViewById(R.id.calendentimepicker), at(1, 0, 0)).performClick();
        assertEquals("1", count(root, R.id.reminder_exam_view));

        root.findViewById(R.id.reminder_exam_view).performClick();
        DisplayListActivity screen = Robolectric.buildActivity(DisplayListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void olderCalendarScreenCountsAllRemindersAndOpensTheirLists() {
        seedReminders();
        ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class).setup();
        ReminderActivity screen = controller.get();
        View root = screen.getWindow().getDecorView();

        assertEquals("1", count(root, R.id.reminder_med_view));
        assertEquals("1", count(root, R.id.reminder_exam_view));
        assertEquals("2", count(root, R.id.reminder_notes_view));
        KCalendar calendar = (KCalendar) screen.findViewById(R.id.calendentimepicker);
        assertTrue(marked(calendar, at(1, 0, 0)));
        screen.findViewById(R.id.reminder_med_view).performClick();
        assertEquals(4, shadowOf(screen).getNextStartedActivity().getIntExtra("type", 0));

        // Both items of that day are deleted in the list screens; back here, the day is unmarked.
        session.getMediReminderDao().deleteByKey(1L);
        session.getCureScheduleDao().deleteByKey(2L);
        controller.pause().resume();
        assertFalse(marked(calendar, at(1, 0, 0)));
    }

    @Test
    public void followUpVisitIsSavedArmedSyncedMovedAndDeleted() throws Exception {
        login();
        CureScheEditorActivity editor = Robolectric.buildActivity(CureScheEditorActivity.class).setup().get();
        type(editor, R.id.name_Edit, "第一医院");
        type(editor, R.id.doctor_Edit, "王医生");
        type(editor, R.id.hospitalName_Edit, "空腹");
        ((DateTimeBar) editor.findViewById(R.id.examDateTimeBar)).setDateTime(at(2, 9, 0));
        editor.findViewById(R.id.btn_title_right).performClick();

        assertEquals(editor.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        CureSchedule visit = session.getCureScheduleDao().loadAll().get(0);
        assertEquals("1", visit.getUserId());
        assertEquals("王医生", visit.getDoctor());
        assertEquals("空腹", visit.getRemark());
        assertEquals(at(2, 9, 0).getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertSync("add", "CURE_SCHEDULE", visit.getId());

        Intent edit = new Intent(app, CureScheEditorActivity.class).putExtra("key_id", visit.getId());
        editor = Robolectric.buildActivity(CureScheEditorActivity.class, edit).setup().get();
        assertEquals("第一医院", text(editor, R.id.name_Edit));
        ((DateTimeBar) editor.findViewById(R.id.examDateTimeBar)).setDateTime(at(3, 11, 30));
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at(3, 11, 30).getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertSync("alter", "CURE_SCHEDULE", visit.getId());

        editor = Robolectric.buildActivity(CureScheEditorActivity.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(R.id.menu_id_delete);
        assertEquals(0, session.getCureScheduleDao().count());
        assertNull(alarms.peekNextScheduledAlarm());
        assertSync("delete", "CURE_SCHEDULE", visit.getId());
    }

    @Test
    public void memoWithoutTextIsRefusedAndWithTextSavedAndArmed() throws Exception {
        login();
        CustomRemindEditorActivity editor = Robolectric.buildActivity(CustomRemindEditorActivity.class).setup().get();
        ((DateTimeBar) editor.findViewById(R.id.examDateTimeBar)).setDateTime(at(1, 15, 0));
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(editor.getString(R.string.input_memo_remark), ShadowToast.getTextOfLatestToast());
        assertEquals(0, session.getMoreThingsDao().count());

        type(editor, R.id.remark_edit, "买药");
        editor.findViewById(R.id.btn_title_right).performClick();
        MoreThings memo = session.getMoreThingsDao().loadAll().get(0);
        assertEquals("1", memo.getUserId());
        assertEquals("买药", memo.getRemark());
        assertEquals(at(1, 15, 0).getTime(), alarms.getNextScheduledAlarm().triggerAtTime);
        assertSync("add", "MORE_THINGS", memo.getId());
    }

    @Test
    public void memoEditsAreKeptWhenTheEditorComesBack() {
        Date now = new Date();
        MoreThings memo = new MoreThings();
        memo.setId(8L);
        memo.setUserId("1");
        memo.setRemark("买药");
        memo.setNotifyTime(at(1, 15, 0));
        memo.setEnable(true);
        memo.setCreateDate(now);
        memo.setUpdateDate(now);
        session.getMoreThingsDao().insert(memo);
        Intent edit = new Intent(app, CustomRemindEditorActivity.class).putExtra("key_id", 8L);
        ActivityController<CustomRemindEditorActivity> controller =
                Robolectric.buildActivity(CustomRemindEditorActivity.class, edit).setup();
        type(controller.get(), R.id.remark_edit, "复诊");
        DateTimeBar bar = (DateTimeBar) controller.get().findViewById(R.id.examDateTimeBar);
        bar.setDateTime(at(2, 9, 0));

        controller.pause().stop().restart().start().resume();
        assertEquals("复诊", text(controller.get(), R.id.remark_edit));
        assertEquals(at(2, 9, 0), bar.getDateTime());
    }

    @Test
    public void medicationReminderIsSavedArmedShownEditedAndDeletedFromItsInfoScreen() throws Exception {
        login();
        MediReminderEditorActivity editor = Robolectric.buildActivity(MediReminderEditorActivity.class).setup().get();
        type(editor, R.id.medi_name_edit, "泼尼松");
        type(editor, R.id.take_num_edit, "2");
        type(editor, R.id.medi_unit_edit, "片");
        type(editor, R.id.remind_times_edit, "20:00, 8:00");
        type(editor, R.id.days_edit, "3");
        type(editor, R.id.remark_edit, "饭后");
        editor.findViewById(R.id.btn_title_right).performClick();

        assertEquals(editor.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        MediReminder pills = session.getMediReminderDao().loadAll().get(0);
        assertEquals("1", pills.getUserId());
        assertEquals("20:00,08:00", pills.getRemindTimes());
        assertEquals(2f, pills.getTakeNum(), 0);
        assertEquals(at(0, 0, 0), pills.getStartDate());
        assertEquals(at(2, 0, 0), pills.getEndDate());
        assertEquals(ReminderAlarmScheduler.getReminderTime(pills), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertSync("add", "MEDI_REMINDER", pills.getId());
        assertEquals(1, ReminderAlarmScheduler.getMediRemindersOfDay(session.getMediReminderDao(), at(2, 0, 0), "1").size());
        assertEquals(0, ReminderAlarmScheduler.getMediRemindersOfDay(session.getMediReminderDao(), at(3, 0, 0), "1").size());

        Intent show = new Intent(app, DisplayRemdInfoActivity.class).putExtra("key_id", pills.getId()).putExtra("key_type", 4);
        ActivityController<DisplayRemdInfoActivity> controller = Robolectric.buildActivity(DisplayRemdInfoActivity.class, show).setup();
        DisplayRemdInfoActivity info = controller.get();
        assertEquals("泼尼松", text(info, R.id.info_name));
        assertEquals("20:00,08:00", text(info, R.id.info_time));
        assertEquals("服用 2 片", text(info, R.id.info_detail));

        info.findViewById(R.id.btn_title_right).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        editor = Robolectric.buildActivity(MediReminderEditorActivity.class, edit).setup().get();
        assertEquals("3", text(editor, R.id.days_edit));
        type(editor, R.id.remind_times_edit, "21:00");
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        pills = session.getMediReminderDao().load(pills.getId());
        assertEquals(ReminderAlarmScheduler.getReminderTime(pills), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertSync("alter", "MEDI_REMINDER", pills.getId());
        controller.pause().resume();
        assertEquals("21:00", text(info, R.id.info_time));

        info.findViewById(R.id.info_delete).performClick();
        assertEquals(0, session.getMediReminderDao().count());
        assertNull(alarms.peekNextScheduledAlarm());
        assertSync("delete", "MEDI_REMINDER", pills.getId());
        assertTrue(info.isFinishing());
    }

    @Test
    public void itemsWithoutNameOrTimeAreRefused() {
        MediReminderEditorActivity editor = Robolectric.buildActivity(MediReminderEditorActivity.class).setup().get();
        type(editor, R.id.remind_times_edit, "08:00");
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(editor.getString(R.string.input_medi_name), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.medi_name_edit, "泼尼松");
        type(editor, R.id.remind_times_edit, "");
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(editor.getString(R.string.input_medi_times), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.remind_times_edit, "08:00");
        type(editor, R.id.take_num_edit, ".");
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());

        CureScheEditorActivity visit = Robolectric.buildActivity(CureScheEditorActivity.class).setup().get();
        type(visit, R.id.doctor_Edit, "王医生");
        visit.findViewById(R.id.btn_title_right).performClick();
        assertEquals(visit.getString(R.string.input_cure_name), ShadowToast.getTextOfLatestToast());

        assertEquals(0, session.getMediReminderDao().count() + session.getCureScheduleDao().count());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmOfAVisitWipedMeanwhileNeitherAlertsNorRings() {
        Date now = new Date();
        CureSchedule visit = new CureSchedule(5L, "1", "第一医院", "第一医院", "王医生", "", true, at(1, 9, 0), now, now);
        session.getCureScheduleDao().insert(visit);
        ReminderAlarmScheduler.setAlarm(app, visit);
        session.getCureScheduleDao().deleteAll();

        new ReminderReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
            assertFalse(ReminderService.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void leavingTheAlertLetsTheScreenGoOff() {
        Date now = new Date();
        MoreThings memo = new MoreThings();
        memo.setId(6L);
        memo.setRemark("买药");
        memo.setNotifyTime(now);
        memo.setCreateDate(now);
        memo.setUpdateDate(now);
        session.getMoreThingsDao().insert(memo);
        Intent alert = new Intent(app, ReminderNotifyActivity.class).putExtra("key_reminder_id", 6L)
                .putExtra("key_reminder_type", 3);
        ReflectionHelpers.setStaticField(ReminderNotifyActivity.class, "wakeLock", null);
        ActivityController<ReminderNotifyActivity> controller = Robolectric.buildActivity(ReminderNotifyActivity.class, alert).setup();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}

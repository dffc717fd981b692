package cn.selbelor.bhrw.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.TestDb;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DaoSession session;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        session = TestDb.fresh(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The alarm goes off: its intent reaches ReminderReceiver. */
    private void fire() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        new ReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    /** The next intent the app started for ReminderService. */
    private Intent nextRingIntent() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!ReminderService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.MARCH, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void visitAlarmOpensTheAlertThatRingsUntilDismissed() {
        long when = System.currentTimeMillis() + 3600000L;
        Date now = new Date();
        CureSchedule visit = new CureSchedule(1L, "1", "复诊", "第一医院", "王医生", "空腹", true, new Date(when), now, now);
        session.getCureScheduleDao().insert(visit);
        ReminderAlarmScheduler.setAlarm(app, visit);
        assertEquals(when, alarms.peekNextScheduledAlarm().triggerAtTime);

        fire();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderNotifyActivity.class.getName(), alert.getComponent().getClassName());
        ReminderService ringer = Robolectric.buildService(ReminderService.class).create().get();
        ringer.onStartCommand(nextRingIntent(), 0, 1);
        MediaPlayer player = ReflectionHelpers.getField(ringer, "player");
        assertTrue(player.isPlaying());

        ReminderNotifyActivity screen = Robolectric.buildActivity(ReminderNotifyActivity.class, alert).setup().get();
        assertEquals("第一医院\n王医生", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals("空腹", ((TextView) screen.findViewById(R.id.remark_text)).getText().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.findViewById(R.id.confirm_dismiss).performClick();
        ringer.onStartCommand(nextRingIntent(), 0, 2);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void medicationAlarmIsSetAgainForTheNextDoseWhenItFires() {
        Date now = new Date();
        MediReminder pills = new MediReminder(2L, "1", "泼尼松", "片", 2f, "饭后", true, now, null, "00:00,23:59", 1, now, now);
        session.getMediReminderDao().insert(pills);
        ReminderAlarmScheduler.setAlarm(app, pills);
        long first = alarms.peekNextScheduledAlarm().triggerAtTime;

        fire();
        assertEquals(ReminderAlarmScheduler.getReminderTime(pills), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertTrue(first <= alarms.peekNextScheduledAlarm().triggerAtTime);
        Intent alert = shadowOf(app).getNextStartedActivity();
        ReminderNotifyActivity screen = Robolectric.buildActivity(ReminderNotifyActivity.class, alert).setup().get();
        assertEquals("泼尼松", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals("服用 2片 ", ((TextView) screen.findViewById(R.id.subtitle_text)).getText().toString());

        ReminderAlarmScheduler.cancelAlarm(app, pills);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void nextDoseFollowsTimesIntervalAndEndDay() {
        MediReminder pills = new MediReminder(3L, "1", "a", "片", 1f, "", true, at(1, 9, 30), at(5, 0, 0),
                "20:00, 08:00", 2, new Date(), new Date());

        assertEquals(at(1, 8, 0).getTime(), ReminderAlarmScheduler.getReminderTime(pills, at(1, 0, 0).getTime() - 86400000L * 3));
        assertEquals(at(1, 20, 0).getTime(), ReminderAlarmScheduler.getReminderTime(pills, at(1, 9, 0).getTime()));
        assertEquals(at(3, 8, 0).getTime(), ReminderAlarmScheduler.getReminderTime(pills, at(2, 10, 0).getTime()));
        assertEquals(at(5, 20, 0).getTime(), ReminderAlarmScheduler.getReminderTime(pills, at(5, 9, 0).getTime()));
        assertEquals(-1, ReminderAlarmScheduler.getReminderTime(pills, at(5, 21, 0).getTime()));
    }
}

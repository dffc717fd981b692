package cn.selbelor.bhrw.healthexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.BaseEntity;
import de.greenrobot.dao.AbstractDao;

@RunWith(RobolectricTestRunner.class)
public class MeasureScreensTest extends ServerTest.LoggedIn {
    /** What one screen is given and what it must show and keep. */
    private static class Screen {
        final Class<? extends Activity> activity;
        final Class<?> record;
        final String table;
        final int levelView;
        final Entry entry;
        final String level;
        final int color;
        final String stored;
        final String edited;

        Screen(Class<? extends Activity> activity, Class<?> record, String table, int levelView, Entry entry, String level,
                int color, String stored, String edited) {
            this.activity = activity;
            this.record = record;
            this.table = table;
            this.levelView = levelView;
            this.entry = entry;
            this.level = level;
            this.color = color;
            this.stored = stored;
            this.edited = edited;
        }
    }

    /** Enters a value on a screen (first) or changes it (later), and reads the value it shows. */
    private interface Entry {
        void enter(Activity a, boolean first);

        String shown(Activity a);
    }

    private static AbstractWheel wheel(Activity a, int id) {
        return (AbstractWheel) a.findViewById(id);
    }

    /** A value on an integer and a tenths wheel; the integer wheel's item 0 is offset. */
    private static Entry wheels(int integerId, int decimalId, int offset, int i, int d, int i2) {
        return new Entry() {
            public void enter(Activity a, boolean first) {
                wheel(a, integerId).setCurrentItem((first ? i : i2) - offset);
                wheel(a, decimalId).setCurrentItem(d);
            }

            public String shown(Activity a) {
                return (wheel(a, integerId).getCurrentItem() + offset) + "." + wheel(a, decimalId).getCurrentItem();
            }
        };
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object value(BaseEntity e, String getter) throws Exception {
        return e.getClass().getMethod(getter).invoke(e);
    }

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

    @Test
    public void eachMeasureIsSavedWithItsLevelSyncedAndEditedAgain() throws Exception {
        Screen[] screens = {
            new Screen(BloodPressureActivity.class, cn.selbelor.bhrw.dao.greendao.BloodPressure.class, "BLOOD_PRESSURE", R.id.bottom_show_level, new Entry() {
                public void enter(Activity a, boolean first) {
                    wheel(a, R.id.integer_wheel).setCurrentItem(first ? 150 : 118);
                    wheel(a, R.id.decimal_wheel).setCurrentItem(first ? 95 : 76);
                }

                public String shown(Activity a) {
                    return wheel(a, R.id.integer_wheel).getCurrentItem() + "/" + wheel(a, R.id.decimal_wheel).getCurrentItem();
                }
            }, "高危", R.color.color_level_red, "150/95", "118/76"),
            new Screen(BloodGlucoseActivity.class, cn.selbelor.bhrw.dao.greendao.BloodGlucose.class, "BLOOD_GLUCOSE", R.id.bottom_show_level, new Entry() {
                public void enter(Activity a, boolean first) {
                    wheels(R.id.integer_wheel, R.id.decimal_wheel, 0, 6, 5, 5).enter(a, first);
                    a.findViewById(R.id.radio_limosis_yes).performClick();
                }

                public String shown(Activity a) {
                    return wheels(R.id.integer_wheel, R.id.decimal_wheel, 0, 0, 0, 0).shown(a);
                }
            }, "注意", R.color.color_level_yellow, "6.5", "5.5"),
            new Screen(BodyFluidActivity.class, cn.selbelor.bhrw.dao.greendao.BodyFluid.class, "BODY_FLUID", 0, new Entry() {
                public void enter(Activity a, boolean first) {
                    wheel(a, R.id.hundredsWheel).setCurrentItem(first ? 5 : 3);
                    wheel(a, R.id.unitsWheel).setCurrentItem(20);
                    ((EditText) a.findViewById(R.id.typeInput)).setText("饮水");
                }

                public String shown(Activity a) {
                    return wheel(a, R.id.hundredsWheel).getCurrentItem() * 100 + wheel(a, R.id.unitsWheel).getCurrentItem() + "";
                }
            }, null, 0, "520", "320"),
            new Screen(BodyTempActivity.class, cn.selbelor.bhrw.dao.greendao.BodyTemperature.class, "BODY_TEMPERATURE", R.id.component_advice_simple_leader,
                    wheels(R.id.uiIntegerWeightWheel, R.id.uiDecimalWeightWheel, 32, 38, 2, 36), "体温偏高", R.color.result2, "38.2", "36.2"),
            new Screen(BloodCreatinineActivity.class, cn.selbelor.bhrw.dao.greendao.Creatinine.class, "CREATININE", R.id.bottom_show_level,
                    wheels(R.id.integer_wheel, R.id.decimal_wheel, 0, 120, 3, 90), "注意", R.color.color_level_yellow, "120.3", "90.3"),
            new Screen(BloodsedimentationActivity.class, cn.selbelor.bhrw.dao.greendao.Bloodsedimentation.class, "BLOODSEDIMENTATION", R.id.bottom_show_level,
                    wheels(R.id.integer_wheel, R.id.decimal_wheel, 0, 25, 5, 12), "注意", R.color.color_level_yellow, "25.5", "12.5"),
            new Screen(BodyComplementC3Activity.class, cn.selbelor.bhrw.dao.greendao.Complementc3.class, "COMPLEMENTC3", R.id.bottom_show_level,
                    wheels(R.id.integer_wheel, R.id.decimal_wheel, 0, 1300, 3, 700), "正常", R.color.color_level_green, "1300.3", "700.3"),
            new Screen(BodyComplementC4Activity.class, cn.selbelor.bhrw.dao.greendao.Complementc4.class, "COMPLEMENTC4", R.id.statusText,
                    wheels(R.id.integerWheel, R.id.decimalWheel, 0, 250, 3, 80), "正常", R.color.blue, "250.3", "80.3"),
            new Screen(BodyAnaActivity.class, cn.selbelor.bhrw.dao.greendao.Ana.class, "ANA", 0, new Entry() {
                public void enter(Activity a, boolean first) {
                    a.findViewById(first ? R.id.ana_positive : R.id.ana_negative).performClick();
                }

                public String shown(Activity a) {
                    return ((android.widget.RadioButton) a.findViewById(R.id.ana_positive)).isChecked() ? "1" : "0";
                }
            }, null, 0, "1", "0"),
            new Screen(BodyDropGreesActivity.class, cn.selbelor.bhrw.dao.greendao.DropDegrees.class, "DROP_DEGREES", R.id.statusText, new Entry() {
                public void enter(Activity a, boolean first) {
                    ((EditText) a.findViewById(R.id.valueInput)).setText(first ? "160" : "40");
                }

                public String shown(Activity a) {
                    return text(a, R.id.valueInput);
                }
            }, "注意", R.color.yellow, "160", "40"),
            new Screen(BodyDsdnaActivity.class, cn.selbelor.bhrw.dao.greendao.Dsdna.class, "DSDNA", R.id.statusText,
                    wheels(R.id.integerWheel, R.id.decimalWheel, 0, 150, 3, 50), "注意", R.color.yellow, "150.3", "50.3"),
            new Screen(BodyUnineproteinActivity.class, cn.selbelor.bhrw.dao.greendao.Urineprotein.class, "URINEPROTEIN", R.id.component_advice_simple_leader,
                    wheels(R.id.uiIntegerWeightWheel, R.id.uiDecimalWeightWheel, 0, 1, 5, 0), "++", R.color.result2, "1.5", "0.5"),
        };
        Date examDate = new Date(124, 2, 5, 8, 30, 0);
        for (Screen screen : screens) {
            Activity a = Robolectric.buildActivity(screen.activity).setup().get();
            screen.entry.enter(a, true);
            ((DateTimeBar) a.findViewById(screen.levelView == R.id.bottom_show_level ? R.id.bottom_time_bar
                    : screen.levelView == R.id.component_advice_simple_leader ? R.id.component_screen_super_panel_leader_datetime
                    : screen.activity == BodyAnaActivity.class ? R.id.bottom_time_bar : R.id.dateBar)).setDateTime(examDate);
            if (screen.level != null) {
                TextView level = (TextView) a.findViewById(screen.levelView);
                assertEquals(screen.activity.getSimpleName(), screen.level, level.getText().toString());
                assertEquals(screen.activity.getSimpleName(), a.getResources().getColor(screen.color), level.getCurrentTextColor());
            }
            a.findViewById(R.id.btn_title_right).performClick();
            assertTrue(screen.activity.getSimpleName(), a.isFinishing());

            AbstractDao<?, ?> dao = session.getDao(screen.record);
            session.clear();
            List<?> rows = dao.loadAll();
            assertEquals(screen.table, 1, rows.size());
            BaseEntity row = (BaseEntity) rows.get(0);
            assertEquals("1", value(row, "getUserId"));
            assertEquals(examDate, row.getExamDate());
            assertSync("add", screen.table, row.getId());

            Activity again = Robolectric.buildActivity(screen.activity,
                    new Intent(app, screen.activity).putExtra("id", row.getId())).setup().get();
            assertEquals(screen.table, screen.stored, screen.entry.shown(again));
            screen.entry.enter(again, false);
            again.findViewById(R.id.btn_title_right).performClick();
            session.clear();
            assertEquals(1, dao.loadAll().size());
            Activity third = Robolectric.buildActivity(screen.activity,
                    new Intent(app, screen.activity).putExtra("id", row.getId())).setup().get();
            assertEquals(screen.table, screen.edited, screen.entry.shown(third));
            assertSync("alter", screen.table, row.getId());
        }
    }

    @Test
    public void unsavedInputSurvivesAPauseAndResume() {
        Object[][] wheels = {
            { BloodPressureActivity.class, R.id.integer_wheel }, { BloodGlucoseActivity.class, R.id.integer_wheel },
            { BodyFluidActivity.class, R.id.hundredsWheel }, { BodyTempActivity.class, R.id.uiIntegerWeightWheel },
            { BloodCreatinineActivity.class, R.id.integer_wheel }, { BloodsedimentationActivity.class, R.id.integer_wheel },
            { BodyComplementC3Activity.class, R.id.integer_wheel }, { BodyComplementC4Activity.class, R.id.integerWheel },
            { BodyDsdnaActivity.class, R.id.integerWheel }, { BodyUnineproteinActivity.class, R.id.uiIntegerWeightWheel },
        };
        for (Object[] screen : wheels) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
            wheel(c.get(), (Integer) screen[1]).setCurrentItem(3);
            c.pause().resume();
            assertEquals(c.get().getClass().getSimpleName(), 3, wheel(c.get(), (Integer) screen[1]).getCurrentItem());
        }

        ActivityController<BodyDropGreesActivity> titre = Robolectric.buildActivity(BodyDropGreesActivity.class).setup();
        ((EditText) titre.get().findViewById(R.id.valueInput)).setText("160");
        titre.pause().resume();
        assertEquals("注意", text(titre.get(), R.id.statusText));

        Date stored = new Date(124, 2, 5, 8, 30, 0), changed = new Date(124, 3, 6, 9, 40, 0);
        session.getAnaDao().insert(new cn.selbelor.bhrw.dao.greendao.Ana(7L, "1", 1, stored, stored, stored));
        ActivityController<BodyAnaActivity> ana = Robolectric.buildActivity(BodyAnaActivity.class,
                new Intent(app, BodyAnaActivity.class).putExtra("id", 7L)).setup();
        ana.get().findViewById(R.id.ana_negative).performClick();
        ((DateTimeBar) ana.get().findViewById(R.id.bottom_time_bar)).setDateTime(changed);
        ana.pause().resume();
        ana.get().findViewById(R.id.btn_title_right).performClick();
        session.clear();
        assertEquals(0, (int) session.getAnaDao().load(7L).getValue());
        assertEquals(changed, session.getAnaDao().load(7L).getExamDate());
    }

    @Test
    public void titreFieldSavesAnEmptyFieldAsZero() {
        Activity a = Robolectric.buildActivity(BodyDropGreesActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.save_item);
        assertTrue(a.isFinishing());
        assertEquals(0, (int) session.getDropDegreesDao().loadAll().get(0).getValue());
    }

    @Test
    public void titreTooLargeForAnIntIsRefusedWithoutACrash() {
        Activity a = Robolectric.buildActivity(BodyDropGreesActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.valueInput)).setText("3000000000");
        a.findViewById(R.id.btn_title_right).performClick();
        assertEquals(0, session.getDropDegreesDao().loadAll().size());
    }
}

package cn.selbelor.bhrw.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import antistatic.spinnerwheel.WheelView;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.register.RegisterInfoTest;
import cn.selbelor.bhrw.register.SearchHospitalActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ResponseCallback;
import stubserver.StubServer;

/** Disease records: add one with its date, hospital, doctor and medicine; edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class AddsickActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        RegisterInfoTest.login("13800000001", "123456");
        AppConfig.weibaId = "";
        AppConfig.weibaName = "";
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    /** The user's disease records as the server gives them. */
    static JSONArray records() throws Exception {
        final String[] body = { null };
        ApiClient.getInstance().getSickList("0", new ResponseCallback() {
            public void execute(int status, String reply, List<Cookie> cookies) {
                body[0] = reply;
            }
        });
        TestServer.waitFor(() -> body[0] != null);
        return new JSONObject(body[0]).getJSONArray("data");
    }

    static JSONObject record(String weibaId) throws Exception {
        JSONArray all = records();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("weiba_id").equals(weibaId))
                return all.getJSONObject(i);
        return null;
    }

    /** Picks the first row of a search picker: the list's row 1, after its header. */
    static void pick(SearchResultActivity picker) throws Exception {
        ListView list = (ListView) picker.findViewById(R.id.popwin_list);
        TestServer.waitFor(() -> picker.mJsonArray.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    }

    /** Searches from the record's doctor or medicine row and picks the first result. */
    static void search(AddsickActivity a, int row, String keyword) throws Exception {
        a.findViewById(row).performClick();
        SearchMedicalActivity search = Robolectric.buildActivity(SearchMedicalActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.input_search_keyword)).setText(keyword);
        search.findViewById(R.id.do_search).performClick();
        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        pick(Robolectric.buildActivity(SearchResultActivity.class, result).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsARecordWithDateHospitalDoctorAndMedicine() throws Exception {
        ActivityController<AddsickActivity> controller = Robolectric.buildActivity(AddsickActivity.class,
                new Intent().putExtra("fuid", "").putExtra("cityid", "350200")).setup();
        AddsickActivity a = controller.get();
        a.findViewById(R.id.choosesickLayout).performClick();
        ChoosesickActivity choose = Robolectric.buildActivity(ChoosesickActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView diseases = (ListView) choose.findViewById(R.id.city_listview);
        TestServer.waitFor(() -> diseases.getAdapter() != null && diseases.getAdapter().getCount() == 11);
        diseases.performItemClick(diseases.getAdapter().getView(0, null, diseases), 0, 0);
        assertTrue(choose.isFinishing());
        controller.pause().resume();
        assertEquals("狼疮性肾炎", SelfActivityTest.text(a, R.id.sick_text));

        a.findViewById(R.id.confiresickLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2015 - 1900);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(5);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(0);
        long t = SystemClock.uptimeMillis();
        picker.findViewById(R.id.calendar_confire).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2015-6-1", SelfActivityTest.text(a, R.id.sick_time));

        a.findViewById(R.id.add_hospitalLayout).performClick();
        Intent hospital = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchHospitalActivity.class.getName(), hospital.getComponent().getClassName());
        assertEquals("350200", hospital.getStringExtra("city_id"));
        shadowOf(a).receiveResult(hospital, 115,
                new Intent().putExtra("hospital_id", "2").putExtra("hospital_name", "厦门市中山医院"));

        search(a, R.id.adddoctorLayout, "王");
        assertEquals("王建国", SelfActivityTest.text(a, R.id.doctor_text));
        search(a, R.id.addmedicaLayout, "泼尼松");
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.mediacallistLayout)).getChildCount());

        a.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> a.isFinishing());
        TestServer.waitFor(() -> {
            JSONObject r = record("12");
            return r != null && r.getJSONArray("medicine").length() == 1 && r.getJSONObject("doctor").length() > 0;
        });
        JSONObject saved = record("12");
        assertEquals("2015-6-1", saved.getString("check_time"));
        assertEquals("厦门市中山医院", saved.getString("hospital_name"));
        assertEquals("王建国", saved.getJSONObject("doctor").getString("doctor_name"));
        assertEquals("泼尼松片", saved.getJSONArray("medicine").getJSONObject(0).getString("medicine_name"));
    }

    @Test
    public void editsAndDeletesRecordsFromTheProfile() throws Exception {
        SelfeditActivity edit = Robolectric.buildActivity(SelfeditActivity.class,
                new Intent().putExtra("fuid", "")).setup().get();
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.sick_layout);
        TestServer.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        EditsickActivity e = Robolectric.buildActivity(EditsickActivity.class, open).setup().get();
        assertEquals("肾病综合征", SelfActivityTest.text(e, R.id.sick_text));
        assertEquals("厦门大学附属第一医院", SelfActivityTest.text(e, R.id.hospitalTextView));
        assertEquals("2014-3-20", SelfActivityTest.text(e, R.id.sick_time));
        assertEquals(View.VISIBLE, e.findViewById(R.id.delete_sickLayout).getVisibility());
        e.findViewById(R.id.delete_sickLayout).performClick();
        TestServer.waitFor(() -> e.isFinishing());
        assertEquals(0, records().length());

        // A row's own delete button.
        ApiClient.getInstance().addSick("13", "2016-1-1", "1", "", null);
        TestServer.waitFor(() -> records().length() == 1);
        edit = Robolectric.buildActivity(SelfeditActivity.class, new Intent().putExtra("fuid", "")).setup().get();
        LinearLayout again = (LinearLayout) edit.findViewById(R.id.sick_layout);
        TestServer.waitFor(() -> again.getChildCount() == 1);
        again.getChildAt(0).findViewById(R.id.sick_delete_layout).performClick();
        TestServer.waitFor(() -> records().length() == 0);
    }

    @Test
    public void theDatePickerGivesOnlyDaysTheMonthHas() throws Exception {
        AddsickActivity a = Robolectric.buildActivity(AddsickActivity.class,
                new Intent().putExtra("fuid", "").putExtra("cityid", "350200")).setup().get();
        a.findViewById(R.id.confiresickLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) picker.findViewById(R.id.year);
        WheelView month = (WheelView) picker.findViewById(R.id.month);
        WheelView day = (WheelView) picker.findViewById(R.id.day);
        // The 31st of January, then February.
        year.setCurrentItem(2015 - 1900);
        month.setCurrentItem(0);
        day.setCurrentItem(30);
        month.setCurrentItem(1);
        assertEquals(27, day.getCurrentItem());
        // The 29th of February 2016, then 2015.
        year.setCurrentItem(2016 - 1900);
        day.setCurrentItem(28);
        year.setCurrentItem(2015 - 1900);
        long t = SystemClock.uptimeMillis();
        picker.findViewById(R.id.calendar_confire).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2015-2-28", SelfActivityTest.text(a, R.id.sick_time));
    }
}

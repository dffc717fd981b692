package cn.selbelor.bhrw.medicalres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ChoosecityActivity;
import cn.selbelor.bhrw.self.ChooseproviActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MedicalResourceActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        new UserSession(RuntimeEnvironment.getApplication()).saveUser(new org.json.JSONObject(
                "{\"weiba_id\":\"15\",\"weiba_name\":\"肾病综合征\"}"));
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private static void pick(MedicalResourceActivity activity, int tab) {
        activity.findViewById(R.id.title_text).performClick();
        ((RadioGroup) activity.popupWindow.getContentView()).check(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListByDiseaseAndAreaAndOpenADoctor() throws Exception {
        final MedicalResourceActivity activity = Robolectric.buildActivity(MedicalResourceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MedicalOrderFragment order = (MedicalOrderFragment) activity.getSupportFragmentManager().findFragmentByTag("order");
        TestServer.waitFor(() -> order.resultList.size() == 2);
        assertEquals("泼尼松片", order.resultList.getJSONObject(0).getString("name"));

        pick(activity, R.id.radio_hospital);
        final HospitalConcernFragment hospitals = (HospitalConcernFragment) activity.getSupportFragmentManager().findFragmentByTag("hospital");
        TestServer.waitFor(() -> hospitals.hospitalList.size() == 3);
        pick(activity, R.id.radio_doctor);
        assertEquals("医生", ((android.widget.TextView) activity.findViewById(R.id.title_text)).getText().toString());
        final DoctorConcernFragment doctors = (DoctorConcernFragment) activity.getSupportFragmentManager().findFragmentByTag("doctor");
        TestServer.waitFor(() -> doctors.doctorList.size() == 2);

        // The city picker's broadcast filters both lists by the area.
        activity.sendBroadcast(new Intent("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION")
                .putExtra("city_id", "350200").putExtra("city_name", "厦门市"));
        TestServer.waitFor(() -> doctors.doctorList.size() == 1 && hospitals.hospitalList.size() == 1);
        assertEquals("厦门市", doctors.headerTextRight.getText().toString());
        assertEquals("厦门大学附属第一医院", hospitals.hospitalList.getJSONObject(0).getString("name"));

        // Two rows stand before the doctors: the list's own header and the filter header.
        doctors.listView.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("key_id"));
    }

    @Test
    public void searchKeepsHistoryAndOpensTheResult() throws Exception {
        MedicalSearchActivity search = Robolectric.buildActivity(MedicalSearchActivity.class,
                new Intent().putExtra("activity", "DoctorConcernFragment")).setup().get();
        search.findViewById(R.id.do_search).performClick();
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.input_search_keyword)).setText("王");
        search.findViewById(R.id.do_search).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals("doctor", results.getStringExtra("type"));
        assertEquals("王", search.historyAdapter.historyItems.get(0));
        // The medicine tab keeps a history of its own.
        search.findViewById(R.id.medicine_search).performClick();
        assertEquals(0, search.historyAdapter.getCount());

        final SearchResultActivity list = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
        TestServer.waitFor(() -> list.resultData.size() == 1);
        list.resultList.performItemClick(null, 1, 0);
        Intent doctor = shadowOf(list).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("1", doctor.getStringExtra("key_id"));
    }

    @Test
    public void resourcesPageLoadsTheServersAddress() throws Exception {
        final MedicalResourcesActivity activity = Robolectric.buildActivity(MedicalResourcesActivity.class).setup().get();
        TestServer.waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("/data/upload/medical_resources.html"));
    }

    @Test
    public void areaPickerSendsTheChosenCityWithoutTouchingTheProfile() throws Exception {
        MedicalResourceActivity activity = Robolectric.buildActivity(MedicalResourceActivity.class).setup().get();
        pick(activity, R.id.radio_hospital);
        activity.findViewById(R.id.hospital_area_query_layout).performClick();
        Intent provinces = shadowOf(activity).getNextStartedActivity();
        assertEquals("city", provinces.getStringExtra("fuid"));

        ChooseproviActivity province = Robolectric.buildActivity(ChooseproviActivity.class, provinces).setup().get();
        final ListView provinceList = (ListView) province.findViewById(R.id.city_listview);
        TestServer.waitFor(() -> provinceList.getAdapter() != null);
        assertEquals(2, provinceList.getCount());
        provinceList.performItemClick(provinceList.getAdapter().getView(0, null, provinceList), 0, 0);
        Intent cities = shadowOf(province).getNextStartedActivity();
        assertEquals("350000", cities.getStringExtra("provi"));

        ChoosecityActivity city = Robolectric.buildActivity(ChoosecityActivity.class, cities).setup().get();
        final ListView cityList = (ListView) city.findViewById(R.id.city_listview);
        TestServer.waitFor(() -> cityList.getAdapter() != null);
        cityList.performItemClick(cityList.getAdapter().getView(0, null, cityList), 0, 0);
        assertTrue(city.isFinishing());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("350200", sent.getStringExtra("city_id"));
        assertEquals("厦门市", sent.getStringExtra("city_name"));
    }

    @Test
    public void diseasePickerSwitchesTheMedicineList() throws Exception {
        MedicalResourceActivity activity = Robolectric.buildActivity(MedicalResourceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MedicalOrderFragment order = (MedicalOrderFragment) activity.getSupportFragmentManager().findFragmentByTag("order");
        TestServer.waitFor(() -> order.resultList.size() == 2);
        activity.findViewById(R.id.title_layout).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;

        final ChooseDisActivity diseases = Robolectric.buildActivity(ChooseDisActivity.class, choose).setup().get();
        TestServer.waitFor(() -> diseases.diseaseList != null);
        assertEquals(11, diseases.diseaseAdapter.getCount());
        ((ListView) diseases.findViewById(R.id.choosedis_listview)).performItemClick(null, 0, 0);
        assertEquals(1086, shadowOf(diseases).getResultCode());
        Intent picked = shadowOf(diseases).getResultIntent();
        assertEquals("12", picked.getStringExtra("weiba_id"));

        shadowOf(activity).receiveResult(choose, 1086, picked);
        TestServer.waitFor(() -> order.resultList.size() == 2
                && "吗替麦考酚酯胶囊".equals(order.resultList.getJSONObject(1).getString("name")));
        assertEquals("狼疮性肾炎", ((android.widget.TextView) activity.findViewById(R.id.center_title)).getText().toString());
    }
}

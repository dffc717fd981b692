package cn.selbelor.bhrw.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.cookie.Cookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelView;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.right.invitatetypeActivity;
import cn.selbelor.bhrw.right.relativetypeActivity;
import cn.selbelor.bhrw.self.ChooseproviActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import stubserver.Self;

/** After the account: status, the profile wizard, the hospital, the communities; and a family member. */
@RunWith(RobolectricTestRunner.class)
public class RegisterInfoTest extends ServerTest {
    /** Logs in as LoginActivity does: the session of ApiClient and of UserSession. */
    public static void login(String account, String password) throws Exception {
        final String[] reply = { null };
        ApiClient.getInstance().login(account, password, new ResponseCallback() {
            public void execute(int status, String body, List<Cookie> cookies) {
                reply[0] = body;
            }
        });
        TestServer.waitFor(() -> reply[0] != null);
        new UserSession(RuntimeEnvironment.getApplication())
                .saveUser(new org.json.JSONObject(reply[0]).getJSONObject("data"));
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Fills the wizard up to the hospital step: sex, nickname, region, a birthday from the wheels. */
    static void fillSteps(RegisterInfoActivity a, String nickname) {
        click(a, R.id.male_option);
        ((TextView) a.findViewById(R.id.nickname_edittext)).setText(nickname);
        click(a, R.id.btn_second_next);
        click(a, R.id.btn_third_next);
        click(a, R.id.btn_fourth_next);
        assertEquals(a.getString(R.string.birthday), ShadowToast.getTextOfLatestToast());
        click(a, R.id.birthdayEditText);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(5);
        long t = SystemClock.uptimeMillis();
        picker.findViewById(R.id.calendar_confire).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-5-6", ((TextView) a.findViewById(R.id.birthdayEditText)).getText().toString());
        click(a, R.id.btn_fourth_next);
    }

    /** The city picked in the province and city screens: its hospitals are offered next. */
    static Intent cityPicked(RegisterInfoActivity a) {
        a.sendBroadcast(new Intent("cn.selbelor.bhrw.app.CITY_CHANGE_ACTION")
                .putExtra("city_id", "350200").putExtra("city_name", "厦门市"));
        shadowOf(Looper.getMainLooper()).idle();
        return next(a);
    }

    @Test
    public void aSickUserFillsTheProfilePicksAHospitalAndCommunities() throws Exception {
        login("13800000002", "654321");
        MyStatusActivity status = Robolectric.buildActivity(MyStatusActivity.class,
                new Intent().putExtra("uid", "2")).setup().get();
        click(status, R.id.sickIcon);
        Intent info = next(status);
        assertEquals(1, info.getIntExtra("status", -1));
        assertEquals("sickid", new UserSession(status).getString("status"));

        RegisterInfoActivity a = Robolectric.buildActivity(RegisterInfoActivity.class, info).setup().get();
        fillSteps(a, "王小明");
        click(a, R.id.btn_submit);
        assertEquals(a.getString(R.string.hospital_not_chosen), ShadowToast.getTextOfLatestToast());

        click(a, R.id.avatar_edittext);
        assertEquals(ChooseproviActivity.class.getName(), next(a).getComponent().getClassName());
        Intent pick = cityPicked(a);
        assertEquals("厦门市", ((TextView) a.findViewById(R.id.avatar_city_text)).getText().toString());
        assertEquals(SearchHospitalActivity.class.getName(), pick.getComponent().getClassName());

        SearchHospitalActivity search = Robolectric.buildActivity(SearchHospitalActivity.class, pick).setup().get();
        ListView list = (ListView) search.findViewById(R.id.hospital_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        ((TextView) search.findViewById(R.id.searchEditView)).setText("中山");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(115, shadowOf(search).getResultCode());
        shadowOf(a).receiveResult(pick, 115, shadowOf(search).getResultIntent());
        assertEquals("厦门市中山医院", ((TextView) a.findViewById(R.id.avatar_edittext)).getText().toString());

        click(a, R.id.btn_submit);
        TestServer.waitFor(() -> a.isFinishing());
        Intent choose = next(a);
        assertEquals(ChooseDisorderActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("2", choose.getStringExtra("uid"));
        JSONObject saved = Self.user(server, "2");
        assertEquals("王小明", saved.getString("uname"));
        assertEquals("1990-5-6", saved.getString("birthday"));
        assertEquals("厦门市中山医院", saved.getString("hospital_name"));
        assertEquals("王小明", new UserSession(a).getName());

        ChooseDisorderActivity d = Robolectric.buildActivity(ChooseDisorderActivity.class, choose).setup().get();
        ListView communities = (ListView) d.findViewById(R.id.disorder_list);
        TestServer.waitFor(() -> communities.getAdapter().getCount() == 13);
        click(d, R.id.tv_submit);
        assertEquals("请选择您要关注的社区，并点下一步！", ShadowToast.getTextOfLatestToast());
        for (int i : new int[] { 1, 2, 3, 4 })
            communities.getAdapter().getView(i, null, communities).performClick();
        assertEquals("最多选择3个社区", ShadowToast.getTextOfLatestToast());
        click(d, R.id.tv_submit);
        TestServer.waitFor(() -> d.isFinishing());
        Intent last = next(d);
        assertEquals("cn.selbelor.bhrw.register.SetHeadFinishActivity", last.getComponent().getClassName());
        assertEquals("2", last.getStringExtra("fuid"));
        assertEquals(1, last.getIntExtra("status", -1));
        List<Integer> follows = new ArrayList<Integer>();
        for (Object o : Self.boardFollows(server).toArray())
            if (((JSONObject) o).getIntValue("uid") == 2)
                follows.add(((JSONObject) o).getIntValue("weiba_id"));
        assertTrue(follows.containsAll(Arrays.asList(31, 32, 33)));
    }

    @Test
    public void aFamilyMemberIsRegisteredThroughTheUsersAccount() throws Exception {
        login("13800000001", "123456");
        MyStatusActivity status = Robolectric.buildActivity(MyStatusActivity.class,
                new Intent().putExtra("uid", "1")).setup().get();
        click(status, R.id.invitateIcon);
        invitatetypeActivity type = Robolectric.buildActivity(invitatetypeActivity.class, next(status)).setup().get();
        click(type, R.id.member_sick);
        relativetypeActivity relation = Robolectric.buildActivity(relativetypeActivity.class, next(type)).setup().get();
        click(relation, R.id.relation_father);
        TestServer.waitFor(() -> relation.isFinishing());
        Intent info = next(relation);
        assertEquals(2, info.getIntExtra("status", -1));
        String fuid = info.getStringExtra("fuid");
        JSONObject member = Self.user(server, fuid);
        assertEquals(1, member.getIntValue("owner"));
        assertEquals("父亲", member.getString("relation"));
        assertEquals("sickid", member.getString("status"));

        RegisterInfoActivity a = Robolectric.buildActivity(RegisterInfoActivity.class, info).setup().get();
        fillSteps(a, "张爸爸");
        Intent pick = cityPicked(a);
        shadowOf(a).receiveResult(pick, 115,
                new Intent().putExtra("hospital_id", "1").putExtra("hospital_name", "厦门大学附属第一医院"));
        click(a, R.id.btn_submit);
        TestServer.waitFor(() -> a.isFinishing());
        Intent choose = next(a);
        assertEquals(fuid, choose.getStringExtra("uid"));
        assertEquals("张爸爸", member.getString("uname"));
        assertEquals("张三", new UserSession(a).getName());

        ChooseDisorderActivity d = Robolectric.buildActivity(ChooseDisorderActivity.class, choose).setup().get();
        click(d, R.id.tv_skip);
        TestServer.waitFor(() -> d.isFinishing());
        assertEquals(fuid, next(d).getStringExtra("fuid"));
    }

    @Test
    public void backToTheStatusScreenKeepsTheRegisteredUid() {
        new UserSession(RuntimeEnvironment.getApplication()).setUid("7");
        RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class,
                new Intent().putExtra("status", 1).putExtra("fuid", "")).setup().get();
        click(info, R.id.back_button);
        MyStatusActivity status = Robolectric.buildActivity(MyStatusActivity.class, next(info)).setup().get();
        click(status, R.id.healthIcon);
        assertEquals("7", new UserSession(status).getUid());
        assertNotNull(next(status));
    }
}

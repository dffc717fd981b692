package cn.selbelor.bhrw.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.http.cookie.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.register.RegisterInfoTest;
import cn.selbelor.bhrw.register.SetHeadFinishActivityTest;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import stubserver.Self;
import stubserver.StubServer;

/** Editing the profile: a field, the avatar from the camera, the usual city. */
@RunWith(RobolectricTestRunner.class)
public class SelfeditActivityTest {
    private StubServer server;
    private SelfeditActivity edit;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        RegisterInfoTest.login("13800000001", "123456");
        edit = Robolectric.buildActivity(SelfeditActivity.class, new Intent().putExtra("fuid", "")).setup().get();
        TestServer.waitFor(() -> SelfActivityTest.text(edit, R.id.self_information_name_item_value).equals("张三"));
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private void editName(String name) {
        edit.findViewById(R.id.self_information_name_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.findViewById(R.id.self_confirm).performClick();
    }

    @Test
    public void showsTheProfileAndChangesAField() throws Exception {
        assertEquals("172", SelfActivityTest.text(edit, R.id.self_information_height_item_value));
        assertEquals("厦门市", SelfActivityTest.text(edit, R.id.self_information_idusual_area_item_value));
        assertEquals(1, ((LinearLayout) edit.findViewById(R.id.sick_layout)).getChildCount());

        editName("张三丰");
        TestServer.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三丰", Self.user(server, "1").getString("uname"));

        editName("李四");
        TestServer.waitFor(() -> "昵称已被占用，请重新修改！！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三丰", Self.user(server, "1").getString("uname"));
    }

    @Test
    public void takesTheAvatarWithTheCamera() throws Exception {
        Robolectric.setupContentProvider(SetHeadFinishActivityTest.Media.class, MediaStore.AUTHORITY);
        edit.findViewById(R.id.user_pic_layout).performClick();
        edit.menuWindow.getContentView().findViewById(R.id.btn_take_pic).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(edit.imageFileUri.getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(sent -> "cn.selbelor.bhrw.app.PICCHANGE".equals(sent.getAction())));
        assertTrue(Self.user(server, "1").getString("avatar").endsWith(".png"));
    }

    @Test
    public void picksTheUsualCity() throws Exception {
        edit.findViewById(R.id.self_information_usual_area_item).performClick();
        ChooseproviActivity provinces = Robolectric.buildActivity(ChooseproviActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView list = (ListView) provinces.findViewById(R.id.city_listview);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ChoosecityActivity cities = Robolectric.buildActivity(ChoosecityActivity.class,
                shadowOf(provinces).getNextStartedActivity()).setup().get();
        ListView cityList = (ListView) cities.findViewById(R.id.city_listview);
        TestServer.waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 2);
        cityList.performItemClick(cityList.getAdapter().getView(1, null, cityList), 1, 1);
        assertTrue(cities.isFinishing());
        TestServer.waitFor(() -> "350100".equals(Self.user(server, "1").getString("city_id")));
        assertEquals("福州市", Self.user(server, "1").getString("city_name"));
    }

    @Test
    public void aFamilyMembersProfileCanBeDeleted() throws Exception {
        final String[] body = { null };
        ApiClient.getInstance().addFamily("母亲", "health", new ResponseCallback() {
            public void execute(int status, String reply, List<Cookie> cookies) {
                body[0] = reply;
            }
        });
        TestServer.waitFor(() -> body[0] != null);
        String fuid = new org.json.JSONObject(body[0]).getJSONObject("data").getString("fuid");
        ApiClient.getInstance().updateUserInfo(null, "height", "158", fuid);
        // The loads of my own profile screen are all in (a late one would put back the old avatar).
        TestServer.waitFor(() -> !TestServer.busy());
        shadowOf(Looper.getMainLooper()).idle();
        // My avatar, on the server and in the session; the member has none.
        String mine = server.base() + "/data/upload/me.png";
        Self.user(server, "1").put("avatar", mine);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setAvatar(mine);
        SelfeditActivity member = Robolectric.buildActivity(SelfeditActivity.class,
                new Intent().putExtra("fuid", fuid)).setup().get();
        TestServer.waitFor(() -> SelfActivityTest.text(member, R.id.self_information_height_item_value).equals("158"));
        assertEquals(mine, session.getAvatarUrl());
        assertEquals(View.GONE, member.findViewById(R.id.self_information_id_item).getVisibility());
        member.findViewById(R.id.self_delete_layout).performClick();
        TestServer.waitFor(() -> member.isFinishing());
        assertEquals(null, Self.user(server, fuid));
    }

    @Test
    public void addingADiseaseBeforeTheProfileCameDoesNothing() throws Exception {
        TestServer.pointAt("http://127.0.0.1:1");
        SelfeditActivity offline = Robolectric.buildActivity(SelfeditActivity.class, new Intent().putExtra("fuid", "")).setup().get();
        offline.findViewById(R.id.self_information_add_ill).performClick();
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}

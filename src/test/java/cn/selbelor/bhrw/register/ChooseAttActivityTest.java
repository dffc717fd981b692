package cn.selbelor.bhrw.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import android.content.Intent;
import android.widget.CheckBox;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import stubserver.Self;

@RunWith(RobolectricTestRunner.class)
public class ChooseAttActivityTest extends ServerTest {
    private boolean follows(int uid, int weibaId) {
        for (Object o : Self.boardFollows(server).toArray())
            if (((JSONObject) o).getIntValue("uid") == uid && ((JSONObject) o).getIntValue("weiba_id") == weibaId)
                return true;
        return false;
    }

    @Test
    public void aLoggedInUserFollowsAndUnfollowsOnEachTick() throws Exception {
        RegisterInfoTest.login("13800000002", "654321");
        ChooseAttActivity a = Robolectric.buildActivity(ChooseAttActivity.class).setup().get();
        TestServer.waitFor(() -> a.labelIds.size() == 13);
        CheckBox family = (CheckBox) a.findViewById(R.id.cbox_family);
        family.setChecked(true);
        TestServer.waitFor(() -> follows(2, 31));
        family.setChecked(false);
        TestServer.waitFor(() -> !follows(2, 31));
    }

    @Test
    public void aGuestsChoiceGoesToTheMainScreen() throws Exception {
        ChooseAttActivity a = Robolectric.buildActivity(ChooseAttActivity.class).setup().get();
        TestServer.waitFor(() -> a.labelIds.size() == 13);
        ((CheckBox) a.findViewById(R.id.cbox_family)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbox_share)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbox_family)).setChecked(false);
        a.findViewById(R.id.bottom_tabs_layout).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.selbelor.bhrw.HomeTab.NewMainActivity", main.getComponent().getClassName());
        assertEquals(Arrays.asList(42), main.getIntegerArrayListExtra("weiba_ids"));
    }

    @Test
    public void aTickBeforeTheCommunitiesLoadIsUndone() throws Exception {
        TestServer.pointAt("http://127.0.0.1:1");
        ChooseAttActivity a = Robolectric.buildActivity(ChooseAttActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        CheckBox peer = (CheckBox) a.findViewById(R.id.cbox_peer);
        peer.setChecked(true);
        assertFalse(peer.isChecked());
    }
}

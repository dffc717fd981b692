package cn.selbelor.bhrw.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.UserInfoActivity;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;

/** The lists of people, logged in as 张三 (1): search, fans, follows, users nearby with filters. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends ServerTest.LoggedIn {
    /** The names in a user list, which puts its own header row first. */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.user_name);
            if (name != null)
                names.append(names.length() > 0 ? "," : "").append(name.getText());
        }
        return names.toString();
    }

    @Test
    public void searchFindsUserAndOpensCard() throws Exception {
        CitySearchActivity search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.et_keyword)).setText("王五");
        search.findViewById(R.id.tv_searc).performClick();
        assertEquals("王五", search.historyAdapter.items.get(0));
        Intent intent = shadowOf(search).getNextStartedActivity();
        CitySearchResultActivity activity = Robolectric.buildActivity(CitySearchResultActivity.class, intent)
                .setup().get();
        TestServer.waitFor(() -> names(activity.listView).length() > 0);
        assertEquals("王五", names(activity.listView));
        shadowOf(activity.listView).performItemClick(1);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("3", card.getStringExtra("uid"));
    }

    @Test
    public void searchWithNoResultSaysSo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitySearchResultActivity.class)
                .putExtra("keyword", "无此人");
        CitySearchResultActivity activity = Robolectric.buildActivity(CitySearchResultActivity.class, intent)
                .setup().get();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.social_no_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fansAndFollowsComeFromTheServer() throws Exception {
        FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        TestServer.waitFor(() -> names(fans.listView).length() > 0);
        assertEquals("李四,王五,赵六", sorted(names(fans.listView)));
        MyConcernActivity follows = Robolectric.buildActivity(MyConcernActivity.class).setup().get();
        TestServer.waitFor(() -> names(follows.listView).length() > 0);
        assertEquals("王五", names(follows.listView));
    }

    private static String sorted(String names) {
        String[] parts = names.split(",");
        java.util.Arrays.sort(parts);
        return String.join(",", parts);
    }

    @Test
    public void nearbyUsersFollowTheFilters() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new UserSession(host).setWeibaId("15");
        CityFragment fragment = new CityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "city").commitNow();
        // Same board (15) and city as 张三: 王五 and 赵六; 孙七 lives in 福州.
        TestServer.waitFor(() -> sorted(names(fragment.listView)).equals("王五,赵六"));
        fragment.applyFilter(2, fragment.genderFilter, null);
        TestServer.waitFor(() -> names(fragment.listView).equals("赵六"));
        fragment.applyFilter(0, fragment.genderFilter, null);
        TestServer.waitFor(() -> sorted(names(fragment.listView)).equals("王五,赵六"));
        fragment.applyFilter(8, fragment.ageFilter, null);
        TestServer.waitFor(() -> names(fragment.listView).equals("王五"));
        fragment.applyFilter(0, fragment.ageFilter, null);
        TestServer.waitFor(() -> sorted(names(fragment.listView)).equals("王五,赵六"));
        fragment.applyFilter(-1, fragment.distanceFilter, "0,5");
        TestServer.waitFor(() -> names(fragment.listView).equals("赵六"));
    }
}

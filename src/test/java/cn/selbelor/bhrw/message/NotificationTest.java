package cn.selbelor.bhrw.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends ServerTest.LoggedIn {
    @Test
    public void notificationsListNewestFirstAndOpenTheirThread() throws Exception {
        NotificaitonActivity activity = Robolectric.buildActivity(NotificaitonActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.web_share_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        View first = (View) list.getAdapter().getItem(0);
        assertEquals("赵六回复了你的帖子", ((TextView) first.findViewById(R.id.notice_title)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowThreadPageActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(1, thread.getIntExtra("thread_id", 0));
    }
}

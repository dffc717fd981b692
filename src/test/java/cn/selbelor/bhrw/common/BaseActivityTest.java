package cn.selbelor.bhrw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.setting.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void titleBarButtonsReachTheirListeners() {
        BaseActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final int[] clicks = new int[1];
        activity.setCenterTitle("标题");
        activity.setRightText("保存");
        activity.setRightBtnClickedListener(v -> clicks[0]++);

        assertEquals("标题", activity.getCenterText());
        View right = activity.findViewById(R.id.btn_title_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("保存", ((TextView) right).getText().toString());
        right.performClick();
        assertEquals(1, clicks[0]);

        // The left side shows the back icon, and a tap closes the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_title_left).getVisibility());
        activity.findViewById(R.id.img_title_left_pic).performClick();
        assertTrue(activity.isFinishing());
    }
}

package cn.selbelor.bhrw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import cn.selbelor.bhrw.HomeTab.NewMainActivity;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.setting.WelcomeDialog;
import cn.selbelor.bhrw.util.AppConfig;
import stubserver.Home;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {
    /** Starts the launcher, lets its 2.5 s pass and gives the screen it opens. */
    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenTheNextGoesStraightThere() throws Exception {
        Intent next = afterSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.ib_start).performClick();
        assertTrue(guide.isFinishing());
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.indexTab)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("index").isVisible());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The version check and the device report reach the server.
        TestServer.waitFor(() -> "2".equals(AppConfig.latestVersionCode) && !Home.reports.isEmpty());
        assertEquals("0", Home.reports.get(Home.reports.size() - 1).getString("uid"));

        // The next start: no guide, and no welcome.
        next = afterSplash();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        ShadowDialog.reset();
        Robolectric.buildActivity(NewMainActivity.class, next).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}

package cn.selbelor.bhrw;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.app.GuideActivity;
import cn.selbelor.bhrw.app.SplashActivity;
import stubserver.StubServer;

/**
 * The program's start, for README's start command (mvn -q test -Dtest=Start): the server
 * stand-in, then the launcher under Robolectric, followed through the guide into the main screen,
 * whose texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        StubServer server = TestServer.start();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName());
        while (true) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null)
                break;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("== " + screen.getClass().getSimpleName());
            if (screen instanceof GuideActivity) {
                ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
                ShadowLooper.idleMainLooper();
                screen.findViewById(R.id.ib_start).performClick();
            }
        }
        final View root = screen.getWindow().getDecorView();
        TestServer.waitFor(() -> ((ListView) root.findViewById(R.id.activty_listview)).getCount() > 3);
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            print(dialog.getWindow().getDecorView());
        TestServer.stop(server);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

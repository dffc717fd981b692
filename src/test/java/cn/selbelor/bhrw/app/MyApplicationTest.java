package cn.selbelor.bhrw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.selbelor.bhrw.common.DataSyncService;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startSetsUpImagesDatabaseAndSync() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        assertEquals(DataSyncService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(MyApplication.getImageCacheDir().isDirectory());
        assertTrue(MyApplication.getDaoSession(app).getDatabase().getPath().endsWith("/health"));
        assertEquals(1, app.getChatManager().getSession().getMode());
    }
}

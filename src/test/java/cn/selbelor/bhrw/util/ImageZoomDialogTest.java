package cn.selbelor.bhrw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageZoomDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private static MotionEvent touch(long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void loadsTheNetworkPictureAndPinchZooms() throws Exception {
        server = TestServer.start();
        File picture = folder.newFile("big.png");
        ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
        final String[] url = new String[1];
        ApiClient.getInstance().upload("ApiPublic", "upload", "file", picture,
                (status, body, cookies) -> url[0] = JSON.parseObject(body).getJSONObject("data").getString("url"));
        TestServer.waitFor(() -> url[0] != null);

        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent().putExtra("img_url", url[0]);
        final ImageZoomDialog dialog = Robolectric.buildActivity(ImageZoomDialog.class, intent).setup().get();
        final ViewSwitcher switcher = (ViewSwitcher) dialog.findViewById(R.id.activity_imagezoombutton_viewswitcher);
        TestServer.waitFor(() -> switcher.getDisplayedChild() == 1);
        ImageView image = (ImageView) dialog.findViewById(R.id.activity_imagezoombutton_image);
        assertNotNull(image.getDrawable());

        // Two fingers moving from 100 px to 200 px apart double the picture.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);

        dialog.findViewById(R.id.decryptor_back).performClick();
        assertEquals(true, dialog.isFinishing());
    }
}

package cn.selbelor.bhrw.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import android.content.Intent;
import android.graphics.ImageDecoder;
import android.widget.ImageView;

import cn.selbelor.bhrw.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoActivityTest.FileImageDecoder.class)
public class PhotoActivityTest {
    /** Robolectric's image decoder lacks SDK 35's file form; it reads the file as a stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source source) {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImageView open(String path) {
        Intent intent = new Intent().putExtra(PhotoActivity.KEY_PATH, path);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        return (ImageView) activity.findViewById(R.id.photoView);
    }

    @Test
    public void showsThePictureItIsGiven() throws Exception {
        File picture = folder.newFile("photo.png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
        assertNotNull(open(picture.getPath()).getDrawable());
        // Without a path the screen stays blank.
        assertNull(open(null).getDrawable());
    }
}

package cn.selbelor.bhrw.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;

import cn.selbelor.bhrw.app.AppDirectory;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTextTest {
    @Test
    public void mediaShowAsSpansAndTheTextNamesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String root = AppDirectory.getRootPath();
        new File(root).mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(root, "p.png"));
        ImageEditText editor = new ImageEditText(activity, null);
        final String[] tapped = new String[1];
        editor.setOnSpanClickListener(path -> tapped[0] = path);

        editor.appendRichText("早餐<<<p.png>>>午餐");
        // A full path under the app's folder is named by its part below the folder.
        editor.appendMedia(root + "v.aac");

        Editable text = editor.getText();
        assertEquals("早餐<<<p.png>>>  午餐<<<v.aac>>>  ", text.toString());
        ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, pictures.length);
        assertEquals("<<<v.aac>>>", text.subSequence(text.getSpanStart(pictures[1]), text.getSpanEnd(pictures[1])).toString());
        ClickableSpan[] files = text.getSpans(text.getSpanStart(pictures[1]), text.getSpanEnd(pictures[1]), ClickableSpan.class);
        files[0].onClick(editor);
        assertEquals(root + "v.aac", tapped[0]);

        // Opening the file asks for a viewer of its kind.
        editor.openFile(tapped[0]);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
    }
}

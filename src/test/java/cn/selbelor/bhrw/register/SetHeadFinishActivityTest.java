package cn.selbelor.bhrw.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.MainActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.SessionHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetHeadFinishActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        boolean[] done = { false };
        ApiClient.getInstance().login("13800000001", "123456", (s, body, c) -> done[0] = true);
        TestServer.waitFor(() -> done[0]);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        // The main screen opens the chat socket: it goes with the test.
        SessionHelper.release();
        TestServer.stop(server);
        ApiClient.getInstance().logout();
    }

    static SetHeadFinishActivity open(int status) {
        return Robolectric.buildActivity(SetHeadFinishActivity.class,
                new Intent().putExtra("status", status)).setup().get();
    }

    /** Taps the avatar and one of the picture menu's buttons; gives the request it started. */
    static ShadowActivity.IntentForResult pick(SetHeadFinishActivity a, int button) {
        a.findViewById(R.id.userAvatarImageView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
                100, out);
        out.close();
    }

    static String avatarOnServer() throws Exception {
        String[] body = { null };
        ApiClient.getInstance().getUserInfo((s, b, c) -> body[0] = b);
        TestServer.waitFor(() -> body[0] != null);
        return new JSONObject(body[0]).getJSONObject("data").getString("avatar");
    }

    static String nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void cameraAvatarIsUploadedAndTheMainScreenShowsTheUser() throws Exception {
        SetHeadFinishActivity a = open(0);
        ShadowActivity.IntentForResult camera = pick(a, R.id.btn_take_pic);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(out.getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNotNull(a.avatarFile);

        a.findViewById(R.id.button140).performClick();
        TestServer.waitFor(() -> a.isFinishing());
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertNull(a.avatarFile);
        assertTrue(avatarOnServer().startsWith("http"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("我", main.getCenterText());
    }

    /**
     * The media store: gives a picture's path in the DATA column, and hands a camera's output file
     * back as it is.
     */
    public static class Media extends ContentProvider {
        static String path;

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPictureIsCopiedThenSkipStillUploadsIt() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePicture(picked);
        Media.path = picked.getPath();
        SetHeadFinishActivity a = open(1);
        ShadowActivity.IntentForResult album = pick(a, R.id.btn_add_pic);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(a.avatarFile.getPath().contains("/demoapp/"));
        assertTrue(a.avatarFile.exists());

        a.findViewById(R.id.skip_button).performClick();
        TestServer.waitFor(() -> a.isFinishing());
        assertTrue(avatarOnServer().startsWith("http"));
        assertEquals(MainActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void failedUploadKeepsTheScreenButSkipGoesOn() throws Exception {
        SetHeadFinishActivity a = open(0);
        ShadowActivity.IntentForResult camera = pick(a, R.id.btn_take_pic);
        writePicture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestServer.stop(server);

        a.findViewById(R.id.button140).performClick();
        TestServer.waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNotNull(a.avatarFile);

        a.findViewById(R.id.skip_button).performClick();
        TestServer.waitFor(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void skipWithoutPictureGoesOnUnlessOpenedWithStatusMinusOne() {
        SetHeadFinishActivity a = open(0);
        a.findViewById(R.id.skip_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(a));

        SetHeadFinishActivity member = open(-1);
        member.findViewById(R.id.skip_view).performClick();
        assertTrue(member.isFinishing());
        assertNull(nextScreen(member));
    }
}

package cn.selbelor.bhrw.DoctorPlate;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import stubserver.StubServer;

/** The doctor's side: the unsolved and solved questions, answers and replies by text or voice. */
@RunWith(RobolectricTestRunner.class)
public class DoctorAnswerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        DoctorQuestionsTest.login("13800000006", "123456");
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    private static void touch(AnswerActivity activity, int action) {
        activity.findViewById(R.id.record).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void doctorAnswersAnUnsolvedQuestion() throws Exception {
        final DoctorVersionActivity doctor = Robolectric.buildActivity(DoctorVersionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final UnSolveFragment unsolved = (UnSolveFragment) doctor.getSupportFragmentManager().findFragmentByTag("unsolve");
        TestServer.waitFor(() -> unsolved.questions.size() == 1);
        unsolved.listAdapter.getView(0, null, unsolved.listView).performClick();
        ShadowActivity.IntentForResult open = shadowOf(doctor).getNextStartedActivityForResult();
        assertEquals(123, open.requestCode);
        assertEquals("UnSolveFragment", open.intent.getStringExtra("activity"));

        final AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, open.intent).setup().get();
        assertEquals("激素减量后尿蛋白又升高了，需要调整用药吗？",
                ((android.widget.TextView) answer.findViewById(R.id.text_question)).getText().toString());
        answer.answerEdit.setText("激素不要自行减量，下周门诊复查。");
        answer.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> answer.isFinishing());
        assertEquals("101", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // The answered question leaves the unsolved tab for the solved one.
        shadowOf(doctor).receiveResult(open.intent, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> unsolved.questions.isEmpty());
        ((RadioGroup) doctor.findViewById(R.id.radio_solve).getParent()).check(R.id.radio_solve);
        shadowOf(Looper.getMainLooper()).idle();
        final SolveFragment solved = (SolveFragment) doctor.getSupportFragmentManager().findFragmentByTag("solve");
        TestServer.waitFor(() -> solved.questions.size() == 2);
        JSONObject q = solved.questions.getJSONObject(0);
        assertEquals("激素不要自行减量，下周门诊复查。", q.getJSONArray("answers").getJSONObject(0).getString("content"));
    }

    @Test
    public void doctorScreenRecreatedKeepsOneListPerTab() throws Exception {
        ActivityController<DoctorVersionActivity> controller = Robolectric.buildActivity(DoctorVersionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void voiceReplyIsUploadedAndSent() throws Exception {
        Intent intent = new Intent().putExtra("parent_id", "2").putExtra("question", "明天查肾功能，需要空腹吗？")
                .putExtra("activity", "SolveFragment");
        final AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        // A clip under one second is dropped.
        touch(answer, MotionEvent.ACTION_DOWN);
        touch(answer, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

        touch(answer, MotionEvent.ACTION_DOWN);
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        touch(answer, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.play_layout).getVisibility());
        assertEquals(View.GONE, answer.answerEdit.getVisibility());
        // The recorder stand-in of the test host writes no audio: the clip is put in its place.
        FileOutputStream clip = new FileOutputStream(answer.voiceFile);
        clip.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        clip.close();
        // A press too short to keep after it leaves the clip to send.
        AnswerActivity.elapsedSeconds = 0;
        touch(answer, MotionEvent.ACTION_DOWN);
        touch(answer, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        answer.findViewById(R.id.btn_title_right).performClick();
        TestServer.waitFor(() -> answer.isFinishing());

        JSONObject reply = DoctorQuestionsTest.questions("2").getJSONObject(0).getJSONArray("answers").getJSONObject(1);
        assertEquals("reply", reply.getString("kind"));
        assertTrue(reply.getString("voice").endsWith(answer.voiceFile.getName()));
    }

    @Test
    public void screenClosedWhileRecordingLeavesTheNextOneRecording() throws Exception {
        Intent intent = new Intent().putExtra("parent_id", "2").putExtra("question", "明天查肾功能，需要空腹吗？");
        ActivityController<AnswerActivity> first = Robolectric.buildActivity(AnswerActivity.class, intent).setup();
        touch(first.get(), MotionEvent.ACTION_DOWN);
        first.pause().stop().destroy();

        AnswerActivity second = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        touch(second, MotionEvent.ACTION_DOWN);
        Thread.sleep(1300);
        touch(second, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, second.findViewById(R.id.play_layout).getVisibility());
        // The recording's time is shared by every screen: the next press starts from zero.
        AnswerActivity.elapsedSeconds = 0;
    }

    @Test
    public void canvasSavesTheDrawingOverThePhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "canvas.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        white.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CanvasActivity canvas = Robolectric.buildActivity(CanvasActivity.class,
                new Intent().putExtra("path", photo.getPath())).setup().get();
        View image = canvas.findViewById(R.id.imageView1);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
        canvas.findViewById(R.id.btn_title_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(canvas).getResultCode());
        // The drawing was written over the photo, as a JPEG.
        byte[] head = new byte[2];
        java.io.FileInputStream in = new java.io.FileInputStream(photo);
        in.read(head);
        in.close();
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }
}

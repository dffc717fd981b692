package cn.selbelor.bhrw.medicalres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.util.ApiClient;

/** A doctor's and a medicine's page, and evaluating them. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest extends ServerTest {
    private static void login() throws Exception {
        final boolean[] done = new boolean[1];
        ApiClient.getInstance().login("13800000001", "123456", (status, body, cookies) -> done[0] = true);
        TestServer.waitFor(() -> done[0]);
    }

    @Test
    public void doctorPageShowsTheDoctorAndTakesAnEvaluation() throws Exception {
        login();
        final DoctorInfoActivity page = Robolectric.buildActivity(DoctorInfoActivity.class,
                new Intent().putExtra("key_id", "1")).setup().get();
        TestServer.waitFor(() -> page.doctorTitle != null && page.discussList.size() == 1);
        assertEquals("王建国", page.nameText.getText().toString());
        assertEquals("肾内科", page.departmentText.getText().toString());
        assertEquals(4.5f, page.ratingBar.getRating(), 0.01);

        page.findViewById(R.id.btn_title_right).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("王建国", asked.intent.getStringExtra("doctor"));
        final EvaluationDoctorActivity form = Robolectric.buildActivity(EvaluationDoctorActivity.class,
                asked.intent).setup().get();
        form.ratingBar.setRating(4);
        form.commentEdit.setText("很负责");
        form.findViewById(R.id.submit_button).performClick();
        TestServer.waitFor(() -> form.isFinishing());
        assertEquals(87, shadowOf(form).getResultCode());

        // The result reloads the page with the new evaluation first.
        shadowOf(page).receiveResult(asked.intent, 87, null);
        TestServer.waitFor(() -> page.discussList.size() == 2);
        assertEquals("很负责", page.discussList.getJSONObject(0).getString("content"));
        assertEquals(View.GONE, page.emptyHintText.getVisibility());
    }

    @Test
    public void medicinePageShowsDetailAndCommentsAndTakesAnEvaluation() throws Exception {
        login();
        final MedicalInfoActivity page = Robolectric.buildActivity(MedicalInfoActivity.class,
                new Intent().putExtra("key_id", "1")).setup().get();
        TestServer.waitFor(() -> page.detailData != null);
        assertEquals("泼尼松片", page.medicineName.getText().toString());
        assertEquals("醋酸泼尼松", page.compositionInfo.getText().toString());
        assertEquals("效果很好", ((TextView) page.findViewById(R.id.efficacy_rate)).getText().toString());
        assertEquals("副作用很大", ((TextView) page.findViewById(R.id.side_effect_rate)).getText().toString());
        page.findViewById(R.id.tab_comment).performClick();
        TestServer.waitFor(() -> page.discussList.size() == 1);
        assertEquals("共1条评论", page.discussCountView.getText().toString());

        page.findViewById(R.id.btn_title_right).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        final EvaluationMedicalActivity form = Robolectric.buildActivity(EvaluationMedicalActivity.class,
                asked.intent).setup().get();
        assertEquals("泼尼松片", ((TextView) form.findViewById(R.id.medical_name_text)).getText().toString());
        // Slid back to no star, the effect reads as poor.
        form.effectBar.setRating(1);
        form.effectBar.setRating(0);
        assertEquals("效果很差", ((TextView) form.findViewById(R.id.effect_rate_text)).getText().toString());
        form.effectBar.setRating(5);
        form.sideEffectBar.setRating(3);
        form.commentEdit.setText("有效");
        form.priceBar.setRating(1);
        assertEquals("价格不合理", ((TextView) form.findViewById(R.id.price_rate_text)).getText().toString());
        form.findViewById(R.id.medical_submit_button).performClick();
        TestServer.waitFor(() -> form.isFinishing());
        assertEquals(152, shadowOf(form).getResultCode());

        shadowOf(page).receiveResult(asked.intent, 152, null);
        // The page reloads with the new averages: effect (4 + 5) / 2.
        TestServer.waitFor(() -> page.discussList.size() == 2 && page.effectRating.getRating() == 4.5f);
        assertEquals("共2条评论", page.discussCountView.getText().toString());
    }

    @Test
    public void serverRefusesAnEvaluationWithoutLogin() throws Exception {
        final EvaluationDoctorActivity form = Robolectric.buildActivity(EvaluationDoctorActivity.class,
                new Intent().putExtra("key_id", "1")).setup().get();
        form.ratingBar.setRating(3);
        form.commentEdit.setText("一般");
        form.findViewById(R.id.submit_button).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}

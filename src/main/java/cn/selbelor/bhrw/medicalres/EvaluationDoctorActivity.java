/*
 * Collects a star rating and a comment for one doctor and sends them. The name and id come from
 * the doctor and key_id extras set by the doctor info screen. The submit listener copies the
 * rating and the trimmed text into scoreOne and scoreTwo, then submitEvaluation sends them with
 * the id. The callback closes the screen on success; otherwise it shows an error toast and leaves
 * the form as it was.
 */
package cn.selbelor.bhrw.medicalres;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

/**
 * 评价医生界面
 */
public class EvaluationDoctorActivity extends BaseActivity {

	RatingBar ratingBar;
	ImageEditText commentEdit;
	private TextView doctorNameText;
	private Button submitButton;

	private String doctorName;
	private String doctorId;
	/**
	 * Set by the submit listener just before submitEvaluation reads them.
	 */
	String scoreOne;
	String scoreTwo;

	/**
	 * Sends the fields as they stand; scoreOne and scoreTwo are null unless the submit listener
	 * has set them.
	 */
	public final void submitEvaluation() {
		ApiClient.getInstance().evaluateDoctor(doctorId, scoreOne, scoreTwo,
				new EvaluationDoctorCallback(this));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_doctor_layout);

		setCenterTitle(R.string.title_evaluation_doctor);
		setLeftText(R.string.back_text);

		doctorName = getIntent().getStringExtra("doctor");
		doctorId = getIntent().getStringExtra("key_id");

		doctorNameText = (TextView) findViewById(R.id.doctor_name_text);

		ratingBar = (RatingBar) findViewById(R.id.evaluation_ratingBar);
		commentEdit = (ImageEditText) findViewById(R.id.comment_edit);

		submitButton = (Button) findViewById(R.id.submit_button);

		doctorNameText.setText(doctorName);

		setLeftBtnClickedListener(new EvaluationDoctorLeftBtnListener(this));

		submitButton.setOnClickListener(new EvaluationDoctorSubmitListener(this));
	}


	/** Sends the rating and the text. */
	static class EvaluationDoctorSubmitListener implements View.OnClickListener {
		private final EvaluationDoctorActivity activity;

		EvaluationDoctorSubmitListener(EvaluationDoctorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// String.valueOf on the float rating: 3.5 gives "3.5" and 4 gives "4.0".
			activity.scoreOne = String.valueOf(activity.ratingBar.getRating());
			// Trimmed; an empty comment is sent as an empty string.
			activity.scoreTwo = activity.commentEdit.getText().toString().trim();
			activity.submitEvaluation();
		}
	}

	/** A sent evaluation closes the screen with result 87, which reloads the doctor. */
	static class EvaluationDoctorCallback implements ResponseCallback {
		private final EvaluationDoctorActivity activity;

		EvaluationDoctorCallback(EvaluationDoctorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			// Success needs status 1 and a body whose code is 1.
			if (json != null && json.getIntValue("code") == 1) {
				Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
				activity.setResult(87);
				activity.finish();
			} else {
				// A null json means status was not 1, so the generic network message is shown;
				// otherwise the server's msg text is shown.
				Toast.makeText(activity, json == null
						? activity.getString(R.string.prompt_connect_net_fail_hint) : json.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class EvaluationDoctorLeftBtnListener implements View.OnClickListener {
		private final EvaluationDoctorActivity activity;

		EvaluationDoctorLeftBtnListener(EvaluationDoctorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}

package cn.selbelor.bhrw.medicalres;

import android.os.Bundle;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.util.ApiClient;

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
	String scoreOne;
	String scoreTwo;

	/**
	 * Sends the current score fields; this method does not read the rating bar or the comment box
	 * itself.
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

		// The doctor's name arrives in the "doctor" extra and its id in "key_id".
		doctorName = getIntent().getStringExtra("doctor");
		doctorId = getIntent().getStringExtra("key_id");

		doctorNameText = (TextView) findViewById(R.id.doctor_name_text);

		ratingBar = (RatingBar) findViewById(R.id.evaluation_ratingBar);
		commentEdit = (ImageEditText) findViewById(R.id.comment_edit);

		submitButton = (Button) findViewById(R.id.submit_button);

		doctorNameText.setText(doctorName);

		// The back and submit actions live in separate listener classes that receive this
		// activity.
		setLeftBtnClickedListener(new EvaluationDoctorLeftBtnListener(this));

		submitButton.setOnClickListener(new EvaluationDoctorSubmitListener(this));
	}

}

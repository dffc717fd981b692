/*
 * Collects three star ratings for one medicine (effect, side effect and price) plus a comment, and
 * sends them. The medicine's name and id come from the medical_name and key_id extras. Moving any
 * bar calls onRatingChanged, which picks a label band from the rating and writes it under that
 * bar. Submitting copies the three ratings and the trimmed text into fields that submitEvaluation
 * sends. The callback closes the screen on success or shows an error toast.
 */
package cn.selbelor.bhrw.medicalres;

import android.graphics.Color;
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
 * 评价药品界面
 */
public class EvaluationMedicalActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener {

	/**
	 * Filled by the submit listener right before submitEvaluation reads them; they are null before
	 * the first submit.
	 */
	String commentText;
	String effectScore;
	String sideEffectScore;
	String priceScore;
	RatingBar effectBar;
	RatingBar sideEffectBar;
	RatingBar priceBar;
	ImageEditText commentEdit;
	private TextView medicalNameText;
	private TextView effectText;
	private TextView sideEffectText;
	private TextView priceText;
	private Button submitButton;

	private String medicalName;
	private String medicalId;

	/**
	 * Sends the medicine id, the three scores and the comment, in that order.
	 */
	public final void submitEvaluation() {
		ApiClient.getInstance().evaluateMedical(medicalId, effectScore, sideEffectScore,
				priceScore, commentText, new EvaluationMedicalCallback(this));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_medical_layout);

		setCenterTitle(R.string.title_evaluation_medical);
		setLeftText(R.string.back_text);

		medicalName = getIntent().getStringExtra("medical_name");
		medicalId = getIntent().getStringExtra("key_id");

		medicalNameText = (TextView) findViewById(R.id.medical_name_text);
		effectText = (TextView) findViewById(R.id.effect_rate_text);
		sideEffectText = (TextView) findViewById(R.id.side_effect_rate_text);
		priceText = (TextView) findViewById(R.id.price_rate_text);
		submitButton = (Button) findViewById(R.id.medical_submit_button);
		commentEdit = (ImageEditText) findViewById(R.id.medical_comment_edit);

		effectBar = (RatingBar) findViewById(R.id.effect_ratingBar);
		sideEffectBar = (RatingBar) findViewById(R.id.side_effect_ratingBar);
		priceBar = (RatingBar) findViewById(R.id.price_ratingBar);

		// One listener serves all three bars; onRatingChanged tells them apart by view id.
		effectBar.setOnRatingBarChangeListener(this);
		sideEffectBar.setOnRatingBarChangeListener(this);
		priceBar.setOnRatingBarChangeListener(this);

		medicalNameText.setText(medicalName);

		setLeftBtnClickedListener(new EvaluationMedicalLeftBtnListener(this));
		submitButton.setOnClickListener(new EvaluationMedicalSubmitListener(this));
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// fromUser is not checked, so a rating set from code also updates its label. Labels keep
		// the layout's text until their bar first changes.
		switch (ratingBar.getId()) {
		case R.id.effect_ratingBar:

			// Bands: up to 2 is poor, above 2 and below 4 is average, anything else is good.
			// Examples: 0 and 2.0 are poor, 3.5 is average, 4.0 is good.
			if (rating <= 2) {
				effectText.setText("效果很差");
				// Every band uses the same color, so only the text marks the band.
				effectText.setTextColor(Color.parseColor("#197fef"));
			} else if (rating > 2 && rating < 4) {
				effectText.setText("效果一般");
				effectText.setTextColor(Color.parseColor("#197fef"));
			} else {
				effectText.setText("效果很好");
				effectText.setTextColor(Color.parseColor("#197fef"));
			}

			break;

		case R.id.side_effect_ratingBar:

			// Same bands as the effect bar; here a high rating means small side effects, so 4.5
			// shows 副作用很小.
			if (rating <= 2) {
				sideEffectText.setText("副作用很大");
				sideEffectText.setTextColor(Color.parseColor("#197fef"));
			} else if (rating > 2 && rating < 4) {
				sideEffectText.setText("副作用一般");
				sideEffectText.setTextColor(Color.parseColor("#197fef"));
			} else {
				sideEffectText.setText("副作用很小");
				sideEffectText.setTextColor(Color.parseColor("#197fef"));
			}

			break;

		case R.id.price_ratingBar:

			// Same bands again: 2.0 shows 价格不合理 and 4.0 shows 价格合理.
			if (rating <= 2) {
				priceText.setText("价格不合理");
				priceText.setTextColor(Color.parseColor("#197fef"));
			} else if (rating > 2 && rating < 4) {
				priceText.setText("价格一般");
				priceText.setTextColor(Color.parseColor("#197fef"));
			} else {
				priceText.setText("价格合理");
				priceText.setTextColor(Color.parseColor("#197fef"));
			}

			break;
		}

	}


	/** Sends the three ratings and the text. */
	static class EvaluationMedicalSubmitListener implements View.OnClickListener {
		private final EvaluationMedicalActivity activity;

		EvaluationMedicalSubmitListener(EvaluationMedicalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Each rating becomes text through String.valueOf: 3.5 becomes "3.5" and 5 becomes
			// "5.0".
			activity.effectScore = String.valueOf(activity.effectBar.getRating());
			activity.sideEffectScore = String.valueOf(activity.sideEffectBar.getRating());
			activity.priceScore = String.valueOf(activity.priceBar.getRating());
			activity.commentText = activity.commentEdit.getText().toString().trim();
			activity.submitEvaluation();
		}
	}

	/** A sent evaluation closes the screen with result 152, which reloads the medicine. */
	static class EvaluationMedicalCallback implements ResponseCallback {
		private final EvaluationMedicalActivity activity;

		EvaluationMedicalCallback(EvaluationMedicalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			// Success needs status 1 and a body whose code is 1; only then is the screen closed.
			if (json != null && json.getIntValue("code") == 1) {
				Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
				activity.setResult(152);
				activity.finish();
			} else {
				// A null json means status was not 1, so the generic network message appears;
				// otherwise the server's msg is shown and the form stays open.
				Toast.makeText(activity, json == null
						? activity.getString(R.string.prompt_connect_net_fail_hint) : json.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class EvaluationMedicalLeftBtnListener implements View.OnClickListener {
		private final EvaluationMedicalActivity activity;

		EvaluationMedicalLeftBtnListener(EvaluationMedicalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}

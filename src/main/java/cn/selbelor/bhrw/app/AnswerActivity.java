/*
 * Shows a question passed in the starting intent above an input box, and sends an answer or a
 * reply for it through ApiClient while a progress dialog is up. The title bar's left and right
 * buttons get listeners built with this activity. The static send helpers show the dialog, then
 * post with parentId and userId and a callback that holds the activity. dismissProgressDialog
 * closes the dialog and drops it, so the next send creates a fresh one.
 */
package cn.selbelor.bhrw.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;

public class AnswerActivity extends BaseActivity {

	private TextView questionView;
	EditText answerInput;
	private TextView statusView;
	private String questionText;
	String userId;
	String parentId;
	MyProgressDialog progressDialog;
	Handler handler = new Handler();

	String activityName;

	/**
	 * Creates the dialog on first use, and again after dismissProgressDialog has cleared the
	 * field, then shows it.
	 */
	final void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	// Shows the progress dialog and posts the answer for the current question
	static void sendAnswer(AnswerActivity activity) {
		activity.showProgressDialog();
		ApiClient.getInstance().postAnswer(activity.parentId, activity.userId, new AnswerSubmitHandler(activity));
	}

	// Shows the progress dialog and posts the reply for the current question
	static void sendReply(AnswerActivity activity) {
		activity.showProgressDialog();
		ApiClient.getInstance().postReply(activity.parentId, activity.userId, new ReplySubmitHandler(activity));
	}

	/**
	 * The null check makes a second call, or a call before any send, do nothing; clearing the
	 * field makes showProgressDialog build a new dialog next time.
	 */
	static void dismissProgressDialog(AnswerActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		setLeftIcon(R.drawable.back_parent);
		setRightText(R.string.send);
		setCentermTitle(R.string.talkwith);
		this.setLeftBtnClickedListener(new AnswerBackClickListener(this));

		this.setRightBtnClickedListener(new AnswerSendClickListener(this));

		// A missing extra leaves its field null, since getStringExtra returns null; "parent_id"
		// feeds both send helpers.
		Intent intent = getIntent();
		parentId = intent.getStringExtra("parent_id");
		questionText = intent.getStringExtra("question");
		activityName = intent.getStringExtra("activity");

		questionView = (TextView) findViewById(R.id.question);
		statusView = (TextView) findViewById(R.id.status);
		answerInput = (EditText) findViewById(R.id.question_et);
		questionView.setText(questionText);
	}

}

package cn.selbelor.bhrw.DoctorPlate;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * The UI side of the callbacks. For MyProblemActivity it shows the loaded questions (msg.what 1
 * while more pages remain); for EditProblemActivity it closes the progress dialog and shows the
 * message in msg.obj.
 */
public class ProblemHandler extends Handler {
	private MyProblemActivity problems;
	private EditProblemActivity editor;

	public ProblemHandler(MyProblemActivity problems) {
		this.problems = problems;
	}

	public ProblemHandler(EditProblemActivity editor) {
		this.editor = editor;
	}

	@Override
	public void handleMessage(Message msg) {
		if (problems != null) {
			problems.listAdapter.notifyDataSetChanged();
			problems.listView.setPullLoadEnable(msg.what == 1);
			problems.listView.stopLoadMore();
			problems.dismissProgress();
			return;
		}
		EditProblemActivity.dismissProgress(editor);
		if (msg.obj != null)
			Toast.makeText(editor, (String) msg.obj, Toast.LENGTH_SHORT).show();
	}
}

package cn.selbelor.bhrw.DoctorPlate;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's right button: CanvasActivity saves the drawing and returns it; MyProblemActivity
 * switches between all questions and the user's own ("只看我").
 */
public class RightClickListener implements View.OnClickListener {
	private CanvasActivity canvas;
	private MyProblemActivity problems;

	public RightClickListener(CanvasActivity canvas) {
		this.canvas = canvas;
	}

	public RightClickListener(MyProblemActivity problems) {
		this.problems = problems;
	}

	@Override
	public void onClick(View v) {
		if (canvas != null) {
			canvas.saveBitmap(canvas.drawBitmap);
			canvas.setResult(Activity.RESULT_OK);
			canvas.finish();
			return;
		}
		problems.status = problems.status == null ? "self" : null;
		problems.setRightText(problems.status == null ? "只看我" : "全部");
		problems.showProgress();
		problems.pageNo = 1;
		problems.questions.clear();
		problems.loadPage(problems.pageNo++);
	}
}

package cn.selbelor.bhrw.DoctorPlate;

import android.app.Activity;
import android.view.View;

/** The title bar's back button of DoctorAskActivity and MyProblemActivity. */
public class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

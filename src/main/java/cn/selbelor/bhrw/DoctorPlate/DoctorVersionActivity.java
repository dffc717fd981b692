/*
 * Shows questions in two tabs, unsolved and solved, picked by a RadioGroup in the title bar. Each
 * tab is a fragment in doc_fragment_container, found by its tag "unsolve" or "solve".
 * switchFragment adds a tab's fragment the first time that tab is chosen and only shows it after
 * that, hiding the fragment named by currentTag. currentTag names the visible fragment, so
 * onCreate sets it, also after the fragments are restored from saved state.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

public class DoctorVersionActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,FragmentListener{
	
	private RadioGroup tabGroup;
	
	String currentTag;
	
	private void switchFragment(String eventId){
		// The tags are compared with ==. Every caller passes a string literal, and equal literals
		// are one shared object, so this acts as equality for them.
		if (eventId == currentTag) {
			return;
		}else{
			// Switching hides rather than removes, so each tab's fragment keeps its views and
			// loaded data.
			Fragment currentFragment =getSupportFragmentManager().findFragmentByTag(currentTag) ;			
			if (getSupportFragmentManager().findFragmentByTag(eventId) != null) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(eventId);
				getSupportFragmentManager().beginTransaction().show(fragment).hide(currentFragment).commit();
			}else{
				if (eventId == "solve") {
					SolveFragment solveFragment = SolveFragment.newInstance(eventId, null);
					getSupportFragmentManager().beginTransaction().add(R.id.doc_fragment_container, solveFragment,eventId).hide(currentFragment).commit();
				}else if(eventId == "unsolve"){
					UnSolveFragment weibaFragment = UnSolveFragment.newInstance("unsolve", null);
					getSupportFragmentManager().beginTransaction().add(R.id.doc_fragment_container, weibaFragment,"unsolve").hide(currentFragment).commit();
				}
			}
			currentTag = eventId;
		}
	}

	@Override
	public final void refreshSolved() {
		// Reloads the solved tab only if it has been created; before its first opening there is
		// none.
		SolveFragment solveFragment =  (SolveFragment)getSupportFragmentManager().findFragmentByTag("solve");
		if(solveFragment != null){
			solveFragment.refresh();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		// Any result for request 123, whatever its result code, reloads the unsolved tab if it
		// exists.
		if(requestCode ==123){
			UnSolveFragment unSolveFragment =  (UnSolveFragment)getSupportFragmentManager().findFragmentByTag("unsolve");
			if(unSolveFragment != null){
				unSolveFragment.refresh();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int id) {
		switch (id) {
		case R.id.radio_solve:
			switchFragment("solve");
			break;
		case R.id.radio_unsolve:
			switchFragment("unsolve");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_version);

		this.setLeftIcon(R.drawable.back);
		this.setLeftBtnClickedListener(new BackListener(this));
		
		tabGroup = (RadioGroup) LayoutInflater.from(this).inflate(
				R.layout.tab_radiogroup, null);
		this.setCenterCustomView(tabGroup);
		tabGroup.setOnCheckedChangeListener(this);
		
		if (findViewById(R.id.doc_fragment_container) != null) {
			// After a restore the manager already holds the fragments, so unsolve is added only on
			// a fresh start. A restored solve fragment that is not hidden was the visible tab, so
			// currentTag follows it.
			if (getSupportFragmentManager().findFragmentByTag("unsolve") == null) {
			UnSolveFragment unsolveFragment = UnSolveFragment.newInstance(
					"unsolve", null);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.doc_fragment_container, unsolveFragment,
							"unsolve").commit();
			}
			currentTag ="unsolve";
			Fragment restoredSolve = getSupportFragmentManager().findFragmentByTag("solve");
			if (restoredSolve != null && !restoredSolve.isHidden()) {
				currentTag = "solve";
			}
		}
	}
	
	

	static class BackListener implements View.OnClickListener {
		private final DoctorVersionActivity activity;

		BackListener(DoctorVersionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}

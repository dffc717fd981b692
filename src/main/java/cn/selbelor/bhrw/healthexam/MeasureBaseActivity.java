/*
 * Base for the measurement entry screens: onCreate decides from the "id" extra whether a record is
 * edited or added, and setupTitleBar wires the title bar so its right button calls the subclass's
 * initContent. Small listener classes bind title-bar buttons to finish, initContent, a mode switch
 * or a return to HealthExamActivity.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.Intent;
import android.view.View;
import android.os.Bundle;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

public abstract class MeasureBaseActivity extends BaseActivity {

	private Long recordId = null;
	public int editMode = 0;
	
	/**
	 * Called when the right title button is pressed; each subclass supplies it.
	 */
	public abstract void initContent();
			
	//设置头部Title_Bar
	protected void setupTitleBar(int type) {
		// Type 1 gives a back icon with save, and type 0 gives cancel with next; both right
		// buttons call initContent, and any other type leaves the bar unchanged.
		if(type==1){
		setLeftIcon(R.drawable.bt_back);
		setLeftBtnClickedListener(new LeftBackListener(MeasureBaseActivity.this));
		setRightText(R.string.save);
		setRightBtnClickedListener(new RightSaveListener(MeasureBaseActivity.this));
		}else if(type==0){
			setLeftText(R.string.cancel);
			setLeftBtnClickedListener(new LeftBackListener(MeasureBaseActivity.this));
			setRightText(R.string.next);
			setRightBtnClickedListener(new RightSaveListener(MeasureBaseActivity.this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//用来判断recordId是否存在，存在为记录的编辑模式，否则为新增模式
		recordId = getIntent().getLongExtra("id", -1);
		if(recordId < 0){
			editMode = 0;
		}else{
			editMode = 1;
		}
		
	}
	
	
	

	/** Back or cancel in the title bar: leaves the screen. */
	static class LeftBackListener implements View.OnClickListener {
		private final MeasureBaseActivity activity;

		LeftBackListener(MeasureBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Save or next in the title bar: saves the record. */
	static class RightSaveListener implements View.OnClickListener {
		private final MeasureBaseActivity activity;

		RightSaveListener(MeasureBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.initContent();
		}
	}

	/** Switches the screen between its modes (1: back/save, 0: cancel/next). */
	static class TitleModeListener implements View.OnClickListener {
		private final MeasureBaseActivity activity;
		private final int mode;

		TitleModeListener(MeasureBaseActivity activity, int mode) {
			this.activity = activity;
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			// Only the title bar is rewired; initContent is not called.
			activity.setupTitleBar(mode);
		}
	}

	/** Goes back to the health home and closes the screen. */
	static class HomeListener implements View.OnClickListener {
		private final MeasureBaseActivity activity;

		HomeListener(MeasureBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, HealthExamActivity.class));
			activity.finish();
		}
	}
}

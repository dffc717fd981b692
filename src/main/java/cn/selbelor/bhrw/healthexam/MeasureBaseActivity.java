package cn.selbelor.bhrw.healthexam;

import android.os.Bundle;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

/**
 * Base for the measurement screens. editMode is 1 when the intent carries a non-negative "id"
 * (editing a record) and 0 otherwise (new record).
 */
public abstract class MeasureBaseActivity extends BaseActivity {

	private Long recordId = null;
	public int editMode = 0;
	
	public abstract void initContent();
			
	//设置头部Title_Bar
	protected void setupTitleBar(int type) {
		// type 1 gives back/save and type 0 gives cancel/next. Any other value leaves the title
		// bar buttons unset.
		if(type==1){
		setLeftIcon(R.drawable.bt_back);
		setLeftBtnClickedListener(new LeftBackListener(MeasureBaseActivity.this));
		setRightText(R.string.save);
		setRightBtnClickedListener(new RightSaveListener(MeasureBaseActivity.this));
		}else if(type==0){
			setLeftText(R.string.cancel);
			setLeftBtnClickedListener(new LeftCancelListener(MeasureBaseActivity.this));
			setRightText(R.string.next);
			setRightBtnClickedListener(new RightNextListener(MeasureBaseActivity.this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//用来判断recordId是否存在，存在为记录的编辑模式，否则为新增模式
		recordId = getIntent().getLongExtra("id", -1);
		// A missing "id" extra falls back to -1 and counts as new-record mode.
		if(recordId < 0){
			editMode = 0;
		}else{
			editMode = 1;
		}
		
	}
	
	
	
}

/*
 * Shows the activity_test layout inside BaseActivity and adds no behaviour of its own.
 */
package cn.selbelor.bhrw.healthexam;

import android.os.Bundle;

import cn.selbelor.bhrw.common.BaseActivity;

public class TestActivity extends BaseActivity {
	private static final String TAG = TestActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}
}

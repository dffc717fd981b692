/*
 * Shows the activity_my_message layout and has no logic of its own.
 */
package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.os.Bundle;

import cn.selbelor.bhrw.app.R;

public class MyMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
	}

}

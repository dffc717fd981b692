package cn.selbelor.bhrw.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.AppConfig;

/** The app's name, its version and what it is for. */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setCenterTitle(R.string.setting_about);
		enableBackButton();
		((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_text,
				getString(R.string.app_name), AppConfig.versionName));
	}
}

package cn.selbelor.bhrw.self;

import java.util.List;

import org.apache.http.cookie.Cookie;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.self.bean.Hospital;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ResponseCallback;

/**
 * Edits one disease record (extra "hospital") in AddsickActivity's form: it starts filled in,
 * saving stores it again, and "delete" removes it.
 */
public class EditsickActivity extends AddsickActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Hospital hospital = (Hospital) getIntent().getSerializableExtra("hospital");
		AppConfig.weibaId = hospital.getWeiba_id();
		AppConfig.weibaName = hospital.getWeiba_name();
		super.onCreate(savedInstanceState);
		setCenterTitle("编辑病症");
		hospitalidString = hospital.getHospital_id();
		((TextView) findViewById(R.id.hospitalTextView)).setText(hospital.getHospital_name());
		sick_time.setText(hospital.getCheck_time());
		View delete = findViewById(R.id.delete_sickLayout);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ApiClient.getInstance().deleteSick(Integer.valueOf(hospital.getWeiba_id()), new ResponseCallback() {
					public void execute(int status, String body, List<Cookie> cookies) {
						if (status == ApiClient.STATUS_OK)
							finish();
					}
				});
			}
		});
	}
}

package cn.selbelor.bhrw.self;

import android.content.Intent;

import cn.selbelor.bhrw.medicalres.MedicalSearchActivity;

/**
 * The medicine and doctor search of a disease record: medicalres' search screen, whose results go
 * to this package's SearchResultActivity, the picker, with the record's "weibaid" and "activity".
 */
public class SearchMedicalActivity extends MedicalSearchActivity {

	@Override
	public void startActivity(Intent intent) {
		if (intent.getComponent() != null && intent.getComponent().getClassName()
				.equals(cn.selbelor.bhrw.medicalres.SearchResultActivity.class.getName())) {
			intent.setClass(this, SearchResultActivity.class);
			intent.putExtra("weibaid", getIntent().getStringExtra("weibaid"));
			intent.putExtra("activity", getIntent().getStringExtra("activity"));
		}
		super.startActivity(intent);
	}
}

package cn.selbelor.bhrw.right;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.register.MyStatusActivity;

/**
 * Registering for a family member, first step: is the member sick or healthy? The relation is
 * asked next (relativetypeActivity).
 */
public class invitatetypeActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitatetype);
		setLeftIcon(R.drawable.arrow_back);
		setCenterTitle(R.string.invitate_title);
		setLeftBtnClickedListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.member_sick).setOnClickListener(this);
		findViewById(R.id.member_health).setOnClickListener(this);
	}

	public void onClick(View v) {
		startActivity(new Intent(this, relativetypeActivity.class).putExtra("status", 2)
				.putExtra("type", v.getId() == R.id.member_sick ? "sickid" : "health"));
		finish();
	}

	/** Back to the screen named by the "activity" extra. */
	@Override
	public void onBackPressed() {
		if (MyStatusActivity.class.getSimpleName().equals(getIntent().getStringExtra("activity")))
			startActivity(new Intent(this, MyStatusActivity.class));
		finish();
	}
}

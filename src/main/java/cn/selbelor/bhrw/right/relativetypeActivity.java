package cn.selbelor.bhrw.right;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.register.MyStatusActivity;
import cn.selbelor.bhrw.register.RegisterInfoActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

/**
 * Registering for a family member, second step: the relation. The member is made on the server
 * and its profile is filled in next (RegisterInfoActivity, status 2, fuid = the member's uid).
 */
public class relativetypeActivity extends BaseActivity implements OnClickListener {
	private static final int[] RELATIONS = { R.id.relation_father, R.id.relation_mother,
			R.id.relation_spouse, R.id.relation_child, R.id.relation_other };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relativetype);
		setLeftIcon(R.drawable.arrow_back);
		setCenterTitle(R.string.relative_title);
		setLeftBtnClickedListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		for (int id : RELATIONS)
			findViewById(id).setOnClickListener(this);
	}

	public void onClick(View v) {
		String type = getIntent().getStringExtra("type");
		ApiClient.getInstance().addFamily(((TextView) v).getText().toString(),
				type == null ? "health" : type, new ResponseCallback() {
					public void execute(int status, String body, List<Cookie> cookies) {
						JSONObject json = null;
						try {
							json = status == ApiClient.STATUS_OK ? new JSONObject(body) : null;
						} catch (Exception e) {
						}
						if (json == null || json.optInt("code") != 1) {
							Toast.makeText(relativetypeActivity.this, json == null
									? getString(R.string.prompt_connect_net_fail_hint)
									: json.optString("msg"), Toast.LENGTH_SHORT).show();
							return;
						}
						startActivity(new Intent(relativetypeActivity.this, RegisterInfoActivity.class)
								.putExtra("status", 2)
								.putExtra("fuid", json.optJSONObject("data").optString("fuid")));
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, invitatetypeActivity.class).putExtra("status", 2)
				.putExtra("activity", MyStatusActivity.class.getSimpleName()));
		finish();
	}
}

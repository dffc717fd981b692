/*
 * Entry screen with three routes: log in, register by phone, or pick communities without an
 * account. Each route starts its screen and finishes this one, so back from there does not return
 * here through the stack.
 */
package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.setting.LoginActivity;

public class LoginChooseActivity extends Activity implements OnClickListener {
	private Button loginButton;
	private Button registerButton;
	private TextView chooseAttLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_choose);
		
		loginButton=(Button) findViewById(R.id.btn_to_login);
		registerButton=(Button) findViewById(R.id.btn_to_register);
		chooseAttLink=(TextView) findViewById(R.id.tv_choose_att);
		
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		chooseAttLink.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_to_login:
			intent=new Intent(LoginChooseActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_to_register:
			intent=new Intent(LoginChooseActivity.this,RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_choose_att:
			intent=new Intent(LoginChooseActivity.this,ChooseAttActivity.class);
			// Adds the extra login with value 1 for the community screen.
			intent.putExtra("login", 1);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		
	}

}

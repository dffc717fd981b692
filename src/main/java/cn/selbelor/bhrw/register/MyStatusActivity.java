/*
 * Lets a freshly signed-in user choose one of three paths: the sick or health icon, each leading
 * to the info form, or the invitation icon. Every tap first marks the stored session as logged in
 * under this screen's uid. It then stores a status string, opens the matching next screen with a
 * numeric status extra, broadcasts a current-user change and finishes. Back has to be pressed
 * twice within two seconds to end the app.
 */
package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.right.invitatetypeActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的状态页面
 *
 */
public class MyStatusActivity extends Activity implements OnClickListener{
	private String uid;
	private ImageView sickIcon,healthIcon,invitateIcon;
	/**
	 * Static, so it is shared by all instances; set by the first back press and cleared by
	 * ExitTimerTask on the Timer's own thread.
	 */
	static Boolean exitPending=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_status);
		
		uid=getIntent().getStringExtra("uid");
		// The intent's uid wins; the stored one is used only when the extra is absent.
		if(uid==null) uid=new UserSession(this).getUid();
		
		sickIcon=(ImageView) findViewById(R.id.sickIcon);
		healthIcon=(ImageView) findViewById(R.id.healthIcon);
		invitateIcon=(ImageView) findViewById(R.id.invitateIcon);
		
		sickIcon.setOnClickListener(this);
		healthIcon.setOnClickListener(this);
		invitateIcon.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// First press: warn and arm the flag for 2000 ms. A second press inside that window
		// finishes this screen and ends the process with System.exit(0).
		if(!exitPending){
			exitPending=true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			new Timer().schedule(new ExitTimerTask(this), 2000);
		}else{
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onClick(View v) {
		UserSession session=new UserSession(this);
		Intent intent=new Intent();
		// The session is updated before the switch, so it happens for any click this screen
		// receives.
		session.setLoggedIn(true);
		session.setUid(uid);
		switch (v.getId()) {
		case R.id.sickIcon:
			session.setStatus("sickid");
			intent.setClass(this, RegisterInfoActivity.class);
			// sickid pairs with status 1 and health with status 0; fuid is empty on both of these
			// paths.
			intent.putExtra("status", 1);
			intent.putExtra("fuid", "");
			this.startActivity(intent);
			sendBroadcast(new Intent("cn.selbelor.bhrw.app.CURRENTUSER_STATE"));
			finish();
			break;
		case R.id.healthIcon:
			session.setStatus("health");
			intent.setClass(this, RegisterInfoActivity.class);
			intent.putExtra("status", 0);
			intent.putExtra("fuid", "");
			this.startActivity(intent);
			sendBroadcast(new Intent("cn.selbelor.bhrw.app.CURRENTUSER_STATE"));
			finish();
			break;
		case R.id.invitateIcon:
			session.setStatus("health");
			intent.setClass(this, invitatetypeActivity .class);
			// The invitation path stores the health status but sends status 2, plus this class's
			// simple name under the activity key.
			intent.putExtra("status", 2);
			intent.putExtra("activity", MyStatusActivity.class.getSimpleName());
			this.startActivity(intent);
			sendBroadcast(new Intent("cn.selbelor.bhrw.app.CURRENTUSER_STATE"));
			finish();
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyStatusActivity");
		MobclickAgent.onPause(this); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyStatusActivity");
		MobclickAgent.onResume(this);
	}

	/** Closes the window for the second back press. */
	static class ExitTimerTask extends TimerTask {
		ExitTimerTask(MyStatusActivity activity) {
		}

		@Override
		public void run() {
			// Disarms the double press so the next back press only warns again; the activity
			// passed to the constructor is not kept.
			exitPending = false;
		}
	}
}

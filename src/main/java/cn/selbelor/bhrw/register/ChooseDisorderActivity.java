package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.util.ApiClient;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Shows the community list and lets the user submit a choice or skip it. Results arrive through
 * the callbacks.
 */
public class ChooseDisorderActivity extends Activity {
	DisorderAdapter adapter;
	com.a.a.b_2 client=null;

	private Intent intent;
	private ListView listView;
	private String pendingUid=null;
	String uid;
	int status=0;
	String label;
	int index;
	private TextView submitView;
	private TextView skipView;
	public static String sharedUid;
	HashMap<Integer, Integer> counts=new HashMap<Integer, Integer>();
	Handler handler=new DisorderHandler(this);
	
	// Sends the chosen communities of this user to the server
	void submitChoice(String first, String second, String third){
		// Sends the uid from the "uid" extra, which is null if the extra was absent.
		ApiClient.getInstance().submitChoice(uid, first, second, third, new SubmitCallback(this));
	}
	
	// Tells the server that this user skipped the choice
	void skipChoice(){
		ApiClient.getInstance().skipChoice(uid, new SkipCallback(this));
	}
	
	@Override
	public void onBackPressed() {
		// Back never leaves this screen. The user must submit or skip.
		Toast.makeText(this, "请选择您要关注的社区，并点下一步！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_disorder);
		
		intent=getIntent();
		// status is 0 when the extra is absent.
		status=intent.getIntExtra("status", 0);
		uid=intent.getStringExtra("uid");
		submitView=(TextView) findViewById(R.id.tv_submit);
		listView=(ListView) findViewById(R.id.disorder_list);
		skipView=(TextView) findViewById(R.id.tv_skip);
		adapter=new DisorderAdapter(this);
		listView.setAdapter(adapter);
		ApiClient.getInstance().fetchCommunities(new DisorderInitCallback(this));
		
		submitView.setOnClickListener(new SubmitClickListener(this));
		
		skipView.setOnClickListener(new SkipClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		// sharedUid is static and outlives this instance, so it is cleared here.
		sharedUid=null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseDisorderActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseDisorderActivity");
		MobclickAgent.onResume(this);
	}
}

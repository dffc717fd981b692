package cn.selbelor.bhrw.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import cn.selbelor.bhrw.HomeTab.NewMainActivity;
import cn.selbelor.bhrw.message.TalknotifyService;

public class SplashActivity extends Activity{
	
	Handler handler;
	Context context;
	boolean isFirstUse;
	
	public SplashActivity(){
		// The handler is created in the constructor so it exists before onCreate posts to it.
		handler = new SplashHandler(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    
	    context = this;
	    Intent intent = new Intent();
       intent.setClass(context,TalknotifyService.class);
       // The service is started before the splash delay begins.
       startService(intent);
       
	    // With nothing stored yet, isFirstUse reads true. The same preferences object goes to
	    // LaunchRunnable, which runs 2500 ms later.
	    SharedPreferences pref = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
		isFirstUse = pref.getBoolean("isFirstUse", true);
	    handler.postDelayed(new LaunchRunnable(this,pref), 2500);
	}

	/** The splash's clock: it only runs LaunchRunnable on the main thread. */
	static class SplashHandler extends Handler {
		SplashHandler(SplashActivity activity) {
		}
	}

	/**
	 * After the splash: the guide on first use (and the guide is then recorded as seen), else the
	 * main screen; the splash closes.
	 */
	static class LaunchRunnable implements Runnable {
		private final SplashActivity activity;
		private final SharedPreferences pref;

		LaunchRunnable(SplashActivity activity, SharedPreferences pref) {
			this.activity = activity;
			this.pref = pref;
		}

		public void run() {
			Class<?> next = NewMainActivity.class;
			if (activity.isFirstUse) {
				pref.edit().putBoolean("isFirstUse", false).commit();
				next = GuideActivity.class;
			}
			activity.startActivity(new Intent(activity, next));
			activity.finish();
		}
	}
}

package cn.selbelor.bhrw.HomeTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.setting.WelcomeDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.AppInitializer;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.ServiceBinder;
import cn.selbelor.bhrw.util.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen. The bottom RadioGroup switches five tab fragments inside R.id.commonFrag, each
 * tagged with its tab name.
 */
public class NewMainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	public static MyApplication app;
	static Boolean exitPending = false;
	RadioGroup tabGroup;
	public String currentTab;
	RadioButton foundTab;
	TextView rightText;
	Context context;
	private Fragment currentFragment;
	private MainReceiver stateReceiver;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private LocationListener locationListener;
	private String badgeCount = "0";

	/**
	 * Tags are compared with ==, so callers must pass the same string literals used below. A built
	 * or copied string with equal text will not match.
	 */
	private void switchTab(String tab) {
		if (tab == currentTab) {
			return;
		}
		Fragment preFragment = getSupportFragmentManager().findFragmentByTag(
				currentTab);
		// A tab already created is shown and the previous one hidden, which keeps their views and
		// state. That is why the tab fragments restore the title bar in onHiddenChanged.
		if (getSupportFragmentManager().findFragmentByTag(tab) != null) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					tab);
			getSupportFragmentManager().beginTransaction().show(fragment)
					.hide(preFragment).commit();
		} else {
			if (tab == "health") {
				currentFragment = HealthFragment.newInstance(tab);
			} else if (tab == "coummunity") {
				currentFragment = CircleFragment.newInstance(tab);
			} else if (tab == "found") {
				currentFragment = FoundFragment.newInstance(tab);
			} else if (tab == "mine") {
				currentFragment = MineFragment.newInstance(tab);
			} else {
				// Any other tag, including "index", creates an IndexFragment.
				currentFragment = IndexFragment.newInstance(tab);
			}
			// Each first visit pushes a back-stack entry. Since onBackPressed never calls super,
			// the back key does not pop these entries.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.commonFrag, currentFragment, tab)
					.addToBackStack(null).hide(preFragment).commit();
		}
		currentTab = tab;
	}

	Handler handler = new MainHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 17 refreshes the community tab only if it exists. resultCode 8 stores the
		// returned weiba id and name, then rebuilds that tab.
		if (resultCode == 17) {
			CircleFragment circleFragment = (CircleFragment) getSupportFragmentManager()
					.findFragmentByTag("coummunity");
			if (circleFragment != null) {
				circleFragment.refreshData();
			}
		} else if (resultCode == 8) {
			UserSession session = new UserSession(this);
			session.saveWeibaId(data.getStringExtra("weiba_id"), 0);
			session.saveWeibaName(data.getStringExtra("weiba_name"));
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			Fragment preFragment = getSupportFragmentManager().findFragmentByTag(
					currentTab);
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"coummunity");
			// A fresh instance is added under the same tag, so later lookups of "coummunity"
			// return the new one.
			fragmentTransaction.remove(fragment);
			currentFragment = CircleFragment.newInstance("coummunity");
			fragmentTransaction.add(R.id.commonFrag, currentFragment,
					"coummunity").addToBackStack(null).hide(preFragment)
					.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// The first press sets the static flag and shows a toast. A second press while the flag is
		// still set finishes the activity.
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			new Timer().schedule(new ExitTask(this), 2000);
		} else {
			this.finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.indexTab:
			switchTab("index");
			rightText = getRightText();
			break;
		case R.id.healthMainTab:
			switchTab("health");
			break;
		case R.id.coummunityTab:
			switchTab("coummunity");
			break;
		case R.id.foundTab:
			switchTab("found");
			break;
		case R.id.mineTab:
			switchTab("mine");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		// For guests, a setting is stored under the key userId + "custom".
		if (!ApiClient.getInstance().isLoggedIn()) {
			UserSession session = new UserSession(context);
			session.setGuestMode(Boolean.valueOf(true));
			session.saveSetting(session.getUserId() + "custom",
					"0,1,3,");
		}
		// The receiver is registered on this activity and unregistered in onDestroy.
		stateReceiver = new MainReceiver(this, (byte) 0);
		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
		foundTab = (RadioButton) findViewById(R.id.foundTab);
		RadioButton health = (RadioButton) findViewById(R.id.healthMainTab);
		tabGroup.setOnCheckedChangeListener(this);
		app = (MyApplication) getApplication();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.LOGIN_STATE_OUT");
		filter.addAction("cn.selbelor.bhrw.app.CURRENTUSER_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.CURRENTUSER_HOME");
		filter.addAction("cn.selbelor.bhrw.app.CLICK_HEALTH_C");

		filter.addAction("cn.selbelor.bhrw.app.MESSAGE_STATE");
		filter.addAction("chat_list");

		filter.addAction("notice_num");
		filter.addAction("tchatmsg");
		filter.addAction("checkopen");
		filter.addAction("chatmsg_num");
		context.registerReceiver(stateReceiver, filter);

		if (ApiClient.getInstance().isLoggedIn()) {
			Intent intent2 = new Intent();
			intent2.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
			intent2.putExtra("messagecontent", "{\"type\":\"lastchat\"}");
			context.sendBroadcast(intent2);
		}

		// TimeUtil is constructed before TimeUtil.getTime() is called. substring keeps the first 10
		// characters. getTime() gives epoch milliseconds, for example 1400000000123, so the result
		// is 1400000000, the seconds.
		new TimeUtil(context);
		AppConfig.timestamp = TimeUtil.getTime().toString()
				.substring(0, 10);

		TelephonyManager telephonyManager;

		String mtype = android.os.Build.MODEL;
		Build bd = new Build();
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		AppInitializer.init(context);

		JsonParser.fetchChannelData(handler, "anzhuoshichang");

		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// 引导页面
		SharedPreferences preference = this.getSharedPreferences("isFirstUse",
				Context.MODE_PRIVATE);
		// The flag is written false before the dialog is shown, so the dialog appears once even if
		// the app stops while it is open.
		Boolean isFirstIn = preference.getBoolean("isFirst", true);

		if (isFirstIn) {
			WelcomeDialog welcomeDialog = WelcomeDialog.create(context);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();
			welcomeDialog.show();
		}

		if (ApiClient.getInstance().isLoggedIn()) {
			// Stays "0" while logged out. When logged in, it holds the uid as text.
			badgeCount = String.valueOf(ApiClient.getInstance().getUid());
		}
		// 位置坐标获取
		LocationManager locationManager;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is used only when enabled. Otherwise network updates are requested every 1000 ms at
		// any distance, and the last network fix is read. Without a fix, both coordinates stay
		// 0.0.
		if (locationManager != null) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			} else {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 0,
						locationListener = new LocationUpdateListener(this));
				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		}
		// The report sends whatever coordinates are known at this point, which is 0.0 when no fix
		// was available.
		ApiClient
				.getInstance()
				.reportClientInfo(AppConfig.timestamp, mtype, bd.SERIAL,
						telephonyManager.getLine1Number(),
						DateFormatUtil.formatNow(), String.valueOf(longitude),
						String.valueOf(latitude),
						mtype + "," + Build.VERSION.SDK + ","
								+ Build.VERSION.RELEASE,
						AppConfig.versionName, badgeCount,
						new ReportCallback(this));

		// currentTab is set here so that the first switchTab call can find and hide the index
		// fragment.
		if (findViewById(R.id.commonFrag) != null) {
			IndexFragment indexFragment = IndexFragment.newInstance("index");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.commonFrag, indexFragment, "index")
					.addToBackStack(null).commit();
			currentTab = "index";
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		// stateReceiver is null only if onCreate stopped before line 574.
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
		}
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
		if (ServiceBinder.isBound) {
			unbindService(ServiceBinder.connection);
		}
	}

	/** Gets the version check's answer; AppConfig already holds it for the mine tab and the settings. */
	static class MainHandler extends Handler {
		MainHandler(NewMainActivity activity) {
		}
	}

	/**
	 * The app's broadcasts to the main screen: the index tab's health button opens the health tab,
	 * a logout or a change of user goes back to the index tab, and the chat server's counts of
	 * unread messages and notifications show, summed, on the title bar's message badge.
	 */
	static class MainReceiver extends BroadcastReceiver {
		private final NewMainActivity activity;
		/** The unread chat messages and notifications the chat server last counted. */
		private int chats, notices;

		MainReceiver(NewMainActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.selbelor.bhrw.app.CLICK_HEALTH_C".equals(action)) {
				activity.tabGroup.check(R.id.healthMainTab);
			} else if (action.startsWith("cn.selbelor.bhrw.app.CURRENTUSER")
					|| "cn.selbelor.bhrw.app.LOGIN_STATE_OUT".equals(action)) {
				activity.tabGroup.check(R.id.indexTab);
			} else if ("chatmsg_num".equals(action) || "notice_num".equals(action) || "chat_list".equals(action)) {
				int count = unreadCount(intent);
				if (!"notice_num".equals(action)) {
					chats = count;
				} else {
					notices = count;
				}
				TextView badge = activity.getRightText();
				badge.setText(chats + notices > 0 ? String.valueOf(chats + notices) : "");
			}
		}
	}

	/** A chat server frame's unread count: its "num", or in the reply to "lastchat" each conversation's, summed. */
	public static int unreadCount(Intent intent) {
		int count = 0;
		try {
			JSONObject frame = new JSONObject(intent.getStringExtra("messagecontent"));
			count = frame.optInt("num");
			JSONArray list = frame.optJSONArray("data");
			for (int i = 0; list != null && i < list.length(); i++)
				count += list.getJSONObject(i).optInt("num");
		} catch (Exception e) {
			Log.w("NewMainActivity", "no count in " + intent.getAction());
		}
		return count;
	}

	/** Two seconds after the first back press, the next one no longer leaves. */
	static class ExitTask extends TimerTask {
		ExitTask(NewMainActivity activity) {
		}

		@Override
		public void run() {
			exitPending = false;
		}
	}

	/** Keeps the newest network fix. */
	static class LocationUpdateListener implements LocationListener {
		private final NewMainActivity activity;

		LocationUpdateListener(NewMainActivity activity) {
			this.activity = activity;
		}

		public void onLocationChanged(Location location) {
			activity.latitude = location.getLatitude();
			activity.longitude = location.getLongitude();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}

	/** The device report's answer is not used. */
	static class ReportCallback implements ResponseCallback {
		ReportCallback(NewMainActivity activity) {
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			Log.d("NewMainActivity", "client report: " + status);
		}
	}
}

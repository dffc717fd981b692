package cn.selbelor.bhrw.app;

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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.city.CityFragment;
import cn.selbelor.bhrw.city.GroupFragment;
import cn.selbelor.bhrw.city.RecommendFragment;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.message.FriendFragment;
import cn.selbelor.bhrw.message.MessageFragment;
import cn.selbelor.bhrw.message.NotificationFragment;
import cn.selbelor.bhrw.reminder.ReminderFragment;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.SelfFragment;
import cn.selbelor.bhrw.setting.WelcomeDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ContextHelper;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ServiceBinder;
import cn.selbelor.bhrw.util.SessionHelper;
import cn.selbelor.bhrw.util.TimeUtil;

import com.c.a.b.f_2;
import com.umeng.b.g_2;

import java.util.List;
import java.util.Timer;

/**
 * Hosts the bottom tabs, the navigation drawer and the home fragment. It listens for app
 * broadcasts until destroyed, and reports device details once per onCreate.
 */
public class MainActivity extends BaseActivity implements MessageHost, DrawerHost {

	// Navigation drawer left
	NavigationDrawerFragment navigationDrawer;
	Context context;


	// message broadcast receiver
	private MainBroadcastReceiver receiver;

	private MainFragment mainFragment;
	CityFragment cityFragment;
	RecommendFragment recommendFragment;
	GroupFragment groupFragment;
	SelfFragment selfFragment;
	MessageFragment messageFragment;
	FriendFragment friendFragment;
	NotificationFragment notificationFragment;
	ReminderFragment reminderFragment;
	
	
	Button tab1Button;
	Button tab2Button;
	RadioButton radioButton;
	TextView labelView;
	List dataList;
	
	UserSession rightManager;

	private TextView greetingView;

	private c.b.a.a_2 currentUser;
	private String text = "";

	private double latitude = 0D;
	private double longitude = 0D;

	public static MyApplication application;

	Handler handler = new MainHandler(this);

	public View.OnClickListener tabClickListener = new TabSwitchListener(this);

	public View.OnClickListener menuClickListener = new MenuClickListener(this);

	private CharSequence title;

	/**
	 * Only 1, 2 and 3 change the title; any other number keeps the previous one. MainFragment
	 * always passes 1.
	 */
	public final void restoreSectionTitle(int number) {
		switch (number) {
		case 1:
			title = getString(R.string.reminders);
			break;
		case 2:
			title = getString(R.string.advisory);
			break;
		case 3:
			title = getString(R.string.group);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The flag is static, so it is shared by every instance. The Timer clears it on its own thread
	 * 2000 ms after the first press.
	 */
	static Boolean backPressedOnce = false;

	@Override
	public void onBackPressed() {

		// The first press only shows a hint; a second press within 2 seconds exits
		if (!backPressedOnce) {
			backPressedOnce = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			new Timer().schedule(new java.util.TimerTask() {

				// resets the flag after 2 seconds
				@Override
				public void run() {
					backPressedOnce = false;

				}

			}, 2000);
		} else {

			MainActivity.this.finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		title = getTitle();
		context = this;
		currentUser = SessionHelper.getClient();

		rightManager = new UserSession(context);

		// Receivers of cn.selbelor.bhrw.app.SENDMESSAGE get a fixed JSON body asking for the last chat.
		// This happens only when ApiClient reports a login.
		if (ApiClient.getInstance().isLoggedIn()) {
			Intent intent = new Intent();
			intent.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
			intent.putExtra("messagecontent", "{\"type\":\"lastchat\"}");
			sendBroadcast(intent);
		}
		new TimeUtil(context);
		// Keeps the first 10 characters of the time's string form. Text such as "1400000000123"
		// becomes "1400000000". A string shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		AppConfig.timestamp = TimeUtil.getTime().toString().substring(0, 10);
		// MODEL and SERIAL are static fields; the instance is only a way to reach them.
		Build build = new Build();
		String device = build.MODEL;
		String androidId = build.SERIAL;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The session is always marked logged in with a fixed nickname, whatever ApiClient
		// reports.
		rightManager.setNickname("我");
		rightManager.setUserId(String.valueOf(ApiClient.getInstance().getUserId()));
		rightManager.setLoggedIn(Boolean.valueOf(true));
		rightManager.setToken(ApiClient.getInstance().getToken());
		application = (MyApplication) getApplication();
		ContextHelper.init(context);
		JsonParser.parse(handler, "huawei");

		g_2.b(true);
		g_2.a(false);
		g_2.c(this);

		tab1Button = (Button) findViewById(R.id.reminder_tab);

		tab2Button = (Button) findViewById(R.id.advisory_tab);

		Button tab3Button = (Button) findViewById(R.id.group_tab);
		radioButton = (RadioButton) findViewById(R.id.infomation_tab);
		Button tab5Button = (Button) findViewById(R.id.self_tab);

		tab1Button.setOnClickListener(new BottomTabClickListener(this));
		tab2Button.setOnClickListener(new BottomTabClickListener(this));
		tab3Button.setOnClickListener(new BottomTabClickListener(this));
		radioButton.setOnClickListener(new BottomTabClickListener(this));
		tab5Button.setOnClickListener(new BottomTabClickListener(this));

		setLeftIcon(R.drawable.index);
		setLeftBtnClickedListener(new LeftIconClickListener(this));

		// find the root drawer layout
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		findViewById(R.id.drawer_layout);

		// This must come after setContentView, which is what makes drawer_layout exist.
		navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);
		navigationDrawer.closeDrawer();

		greetingView = new TextView(this);
		greetingView.setTextAppearance(this, 2131493000);
		greetingView.setText("hallo");
		receiver = new MainBroadcastReceiver(MainActivity.this, (byte) 0);

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.CURRENTUSER_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.CURRENTUSER_HOME");
		filter.addAction("cn.selbelor.bhrw.app.ADD_FRIEND");
		filter.addAction("cn.selbelor.bhrw.app.MESSAGE_STATE");
		filter.addAction("chat_list");
		filter.addAction("notice_num");
		filter.addAction("tchatmsg");
		filter.addAction("checkopen");
		// broadcast when receive new message
		filter.addAction("chatmsg_num");

		// Registered on every onCreate and unregistered in onDestroy. Keep the two paired so each
		// instance releases its own receiver.
		this.context.registerReceiver(receiver, filter);

		// Mode 1 and any value outside 2–4 show the home fragment. Modes 2, 3 and 4 commit an
		// empty transaction and leave the container as it was.
		int chatMode = application.getChatManager().getSession().getMode();
		// switch to last view

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (chatMode) {
		case 1: {
			// A fragment already tagged "home" is reused. Only the else branch adds one, so
			// recreation never places a second copy.
			mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("home");
			FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
			if (mainFragment != null) {
				transaction1.attach(mainFragment);
			} else {
				mainFragment = MainFragment.newInstance(1);
				transaction.replace(R.id.container, mainFragment, "home");
			}

			break;
		}
		case 2:
		case 3:
		case 4:
			break;

		default: {
			mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("home");
			FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
			if (mainFragment != null) {
				transaction2.attach(mainFragment);
			} else {
				mainFragment = MainFragment.newInstance(1);
				transaction.replace(R.id.container, mainFragment, "home");
			}

			break;
		}
		}
		transaction.commit();
		setCenterTitle(rightManager.getNickname());

		// Simulates a tap so the first tab's listener sets up the initial selection.
		tab1Button.performClick();

		// The welcome dialog shows only on first use. The flag is written with a synchronous
		// commit before the dialog is shown.
		SharedPreferences sp_isFirst = getSharedPreferences("isFirstUse", 0);
		Boolean isFirstUse = sp_isFirst.getBoolean("isFirst", true);
		if (isFirstUse) {
			final WelcomeDialog wdialog = WelcomeDialog.create(context);
			sp_isFirst.edit().putBoolean("isFirst", false).commit();
			wdialog.show();
		}

		// "0" is reported as the user id when ApiClient reports no login.
		String userId = "0";
		if (ApiClient.getInstance().isLoggedIn()) {
			userId = String.valueOf(ApiClient.getInstance().getUserId());
		}

		// If GPS is enabled, its last fix is used. Otherwise network updates are requested every
		// 1000 ms with no minimum distance, and the last network fix fills in meanwhile. Without
		// any fix, both coordinates are reported as "0.0".
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			} else {
				LocationListener locationListener = new NetworkLocationListener(this);

				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		}
		ApiClient.getInstance();
		// The second-to-last text field joins the model, SDK level and release with commas, in the
		// form "MODEL,SDK,RELEASE".
		ApiClient.reportDevice(AppConfig.timestamp, device, androidId, telephonyManager.getLine1Number(),
				DateFormatUtil.currentDate(), String.valueOf(longitude), String.valueOf(latitude),
				device + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE, AppConfig.versionName, userId,
				new NotificationVisitServiceHandler(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		f_2.a().b();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		// unbind the background download service
		if (ServiceBinder.isBound) {
			unbindService(ServiceBinder.connection);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume under the name "MainActivity".
		g_2.b("MainActivity");
		g_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		g_2.a("MainActivity");
		g_2.b(this);
	}
}

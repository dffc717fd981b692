/*
 * Main screen. onCreate copies the session from ApiClient into UserSession, wires the drawer, the
 * bottom tabs and a broadcast receiver, puts the home card in the container, shows the reminder
 * tab, shows a welcome dialog on first use, reads a location and reports device data to the
 * server. BottomTabClickListener swaps the tagged pages in one transaction. MainBroadcastReceiver
 * refreshes the name and the unread counts. Pressing Back twice within two seconds exits.
 * onDestroy unregisters the receiver and the location updates, and unbinds the download service
 * when ServiceBinder reports it bound.
 */
package cn.selbelor.bhrw.app;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.HomeTab.NewMainActivity;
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
import cn.selbelor.bhrw.util.AppInitializer;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.ServiceBinder;
import cn.selbelor.bhrw.util.SessionHelper;
import cn.selbelor.bhrw.util.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.cookie.Cookie;
import org.java_websocket.client.WebSocketClient;

import java.util.List;
import java.util.Timer;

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

	private WebSocketClient currentUser;
	private String text = "";

	/**
	 * Both stay 0 when there is no fix, and are reported as "0.0".
	 */
	double latitude = 0D;
	double longitude = 0D;

	private LocationListener locationListener;

	/**
	 * Static, so it stays null until the first onCreate.
	 */
	public static MyApplication application;

	Handler handler = new MainHandler(this);

	/**
	 * Same tab behaviour as the listeners set on the bottom tabs.
	 */
	public View.OnClickListener tabClickListener = new TabSwitchListener(this);

	/**
	 * Toggles the navigation drawer, like the title's left icon.
	 */
	public View.OnClickListener menuClickListener = new MenuClickListener(this);

	private CharSequence title;

	/**
	 * MainFragment.onAttach calls this with 1, which selects the reminders string; any number
	 * other than 1 to 3 leaves the title as it is.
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
	 * Static, so it is shared by every instance and survives recreation; the Timer's thread resets
	 * it.
	 */
	static Boolean backPressedOnce = false;

	@Override
	public void onBackPressed() {

		// The first press only shows a hint; a second press within 2 seconds exits
		if (!backPressedOnce) {
			backPressedOnce = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// A new Timer is created for each first press; its task runs on the Timer's own
			// thread, not the main thread.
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
		// Keeps the first ten characters of the time's string form; a shorter string would throw
		// StringIndexOutOfBoundsException.
		AppConfig.timestamp = TimeUtil.getTime().toString().substring(0, 10);
		// MODEL and SERIAL are static fields, here read through an instance.
		Build build = new Build();
		String device = build.MODEL;
		String androidId = build.SERIAL;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A fixed nickname that MainBroadcastReceiver later replaces with ApiClient's user name;
		// logged-in is set true and the uid and token are copied whatever ApiClient reports.
		rightManager.setNickname("我");
		rightManager.setUserId(String.valueOf(ApiClient.getInstance().getUid()));
		rightManager.setLoggedIn(Boolean.valueOf(true));
		rightManager.setToken(ApiClient.getInstance().getToken());
		application = (MyApplication) getApplication();
		AppInitializer.init(context);
		JsonParser.fetchChannelData(handler, "huawei");

		// Umeng's update check pops up its dialog by itself and runs on any network, not only
		// Wi-Fi.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		tab1Button = (Button) findViewById(R.id.reminder_tab);

		tab2Button = (Button) findViewById(R.id.advisory_tab);

		Button tab3Button = (Button) findViewById(R.id.group_tab);
		radioButton = (RadioButton) findViewById(R.id.infomation_tab);
		Button tab5Button = (Button) findViewById(R.id.self_tab);

		// Each tab gets its own listener instance; all of them share one logic, keyed on the
		// clicked view's id.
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

		// setUp must run before closeDrawer, which then starts the screen with the drawer shut.
		navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);
		navigationDrawer.closeDrawer();

		greetingView = new TextView(this);
		greetingView.setTextAppearance(this, R.style.main_greeting);
		greetingView.setText("hallo");
		// The byte argument is not used.
		receiver = new MainBroadcastReceiver(MainActivity.this, (byte) 0);

		// onReceive acts only on the CURRENTUSER actions, LOGIN_STATE_CHANGE_ACTION, chatmsg_num,
		// notice_num and chat_list; the other registered actions reach it and are ignored.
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

		// Unregistered in onDestroy.
		this.context.registerReceiver(receiver, filter);

		// Modes 2 to 4 leave mainFragment null and add no home card; mode 1 and any other value go
		// through the home lookup.
		int chatMode = application.getChatManager().getSession().getMode();
		// switch to last view

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (chatMode) {
		case 1: {
			mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("home");
			FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
			if (mainFragment != null) {
				transaction1.attach(mainFragment);
			} else {
				mainFragment = MainFragment.newInstance(1);
				// Only transaction is committed below; with no "home" fragment yet, the new
				// MainFragment replaces the container's content under that tag.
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
		// commit is asynchronous; BottomTabClickListener runs the pending transactions before it
		// looks up "home", which is why the click just below already finds the card.
		transaction.commit();
		setCenterTitle(rightManager.getNickname());

		// performClick runs the reminder tab's listener at once, so the reminder page is the first
		// one shown.
		tab1Button.performClick();

		SharedPreferences sp_isFirst = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
		Boolean isFirstUse = sp_isFirst.getBoolean("isFirst", true);
		if (isFirstUse) {
			final WelcomeDialog wdialog = WelcomeDialog.create(context);
			// The flag is stored false before the dialog shows, so the dialog appears only on the
			// first launch.
			sp_isFirst.edit().putBoolean("isFirst", false).commit();
			wdialog.show();
		}

		// "0" is reported when no user is logged in.
		String userId = "0";
		if (ApiClient.getInstance().isLoggedIn()) {
			userId = String.valueOf(ApiClient.getInstance().getUid());
		}

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			// With GPS on, only the last known GPS fix is read and no updates are requested.
			// Otherwise network updates are requested every 1000 ms with a 0 m minimum distance,
			// and the last known network fix fills in until one arrives.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			} else {
				locationListener = new NetworkLocationListener(this);

				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		}
		// Sent with whatever coordinates are known now; a later fix from NetworkLocationListener
		// is not reported again. Build.VERSION.SDK is the string form of the API level.
		ApiClient.getInstance().reportClientInfo(AppConfig.timestamp, device, androidId, telephonyManager.getLine1Number(),
				DateFormatUtil.formatNow(), String.valueOf(longitude), String.valueOf(latitude),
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
		// Frees the image loader's memory cache shared by the app's screens.
		ImageLoader.getInstance().clearMemoryCache();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (locationListener != null) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		}

		// unbind the background download service
		if (ServiceBinder.isBound) {
			unbindService(ServiceBinder.connection);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
	}

	/** Gets the channel's version check; AppConfig keeps the version, for the settings' update. */
	static class MainHandler extends Handler {
		/**
		 * The activity argument is not kept.
		 */
		MainHandler(MainActivity activity) {
		}
	}

	/** A bottom tab: its page takes the place of the others and the tab shows chosen. */
	static class BottomTabClickListener implements View.OnClickListener {
		/**
		 * Detaching every tag, including ones this listener never adds, leaves only the chosen
		 * page attached. TABS lists the five buttons whose selected state follows the click.
		 */
		static final String[] TAGS = { "reminder", "message", "friend", "notification", "city",
				"recommend", "group", "self" };
		static final int[] TABS = { R.id.reminder_tab, R.id.advisory_tab, R.id.group_tab,
				R.id.infomation_tab, R.id.self_tab };
		final MainActivity activity;

		BottomTabClickListener(MainActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			MainActivity a = activity;
			FragmentManager fm = a.getSupportFragmentManager();
			// The home card that onCreate puts up stays under the tabs' pages, hidden.
			fm.executePendingTransactions();
			FragmentTransaction t = fm.beginTransaction();
			// Hidden, not detached, so the home card keeps its state under the tab pages.
			if (fm.findFragmentByTag("home") != null)
				t.hide(fm.findFragmentByTag("home"));
			for (String tag : TAGS) {
				Fragment f = fm.findFragmentByTag(tag);
				if (f != null)
					t.detach(f);
			}
			for (int id : TABS)
				a.findViewById(id).setSelected(id == v.getId());
			// The radio button is checked only when it is the clicked view.
			a.radioButton.setChecked(v == a.radioButton);
			// The main title bar (drawer icon, the user's name), until a page that has its own
			// sets it up when its view is made.
			a.clearRightBtn();
			a.setLeftIcon(R.drawable.index);
			a.setLeftBtnClickedListener(new LeftIconClickListener(a));
			a.setCenterTitle(a.rightManager.getNickname());
			// The pages go into different containers: message and notification into homeSpaceView,
			// city into city_fragment_fl, the rest into container. The default case covers the
			// self tab and any other view.
			switch (v.getId()) {
			case R.id.reminder_tab:
				a.reminderFragment = (ReminderFragment) show(t, R.id.container, "reminder", ReminderFragment.class);
				break;
			case R.id.advisory_tab:
				a.messageFragment = (MessageFragment) show(t, R.id.homeSpaceView, "message", MessageFragment.class);
				break;
			case R.id.group_tab:
				a.cityFragment = (CityFragment) show(t, R.id.city_fragment_fl, "city", CityFragment.class);
				break;
			case R.id.infomation_tab:
				a.notificationFragment = (NotificationFragment) show(t, R.id.homeSpaceView, "notification", NotificationFragment.class);
				break;
			default:
				a.selfFragment = (SelfFragment) show(t, R.id.container, "self", SelfFragment.class);
			}
			// One commit applies the hide, the detaches and the new page together.
			t.commit();
		}

		/** The page under the tag, attached again, or a new one added to the container. */
		Fragment show(FragmentTransaction t, int container, String tag, Class<?> page) {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (f != null)
				t.attach(f);
			else
				t.add(container, f = Fragment.instantiate(activity, page.getName()), tag);
			return f;
		}
	}

	/**
	 * No changes; it behaves exactly as BottomTabClickListener.
	 */
	static class TabSwitchListener extends BottomTabClickListener {
		TabSwitchListener(MainActivity activity) {
			super(activity);
		}
	}

	/** The title's left icon opens and closes the navigation drawer. */
	static class LeftIconClickListener implements View.OnClickListener {
		final MainActivity activity;

		LeftIconClickListener(MainActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.navigationDrawer.toggleDrawer();
		}
	}

	/**
	 * No changes; it toggles the drawer exactly as LeftIconClickListener.
	 */
	static class MenuClickListener extends LeftIconClickListener {
		MenuClickListener(MainActivity activity) {
			super(activity);
		}
	}

	/**
	 * A login or a change of user brings the first tab back under the user's name; the unread
	 * chats show on the advisory tab and the unread notifications on the message tab.
	 */
	static class MainBroadcastReceiver extends BroadcastReceiver {
		final MainActivity activity;

		/**
		 * The byte argument is not used.
		 */
		MainBroadcastReceiver(MainActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MainActivity a = activity;
			// The prefix matches both CURRENTUSER_ACTION and CURRENTUSER_HOME.
			if (action.startsWith("cn.selbelor.bhrw.app.CURRENTUSER")
					|| action.endsWith("LOGIN_STATE_CHANGE_ACTION")) {
				a.rightManager.setNickname(ApiClient.getInstance().getUserName());
				a.tab1Button.performClick();
			} else if ("chatmsg_num".equals(action) || "notice_num".equals(action) || "chat_list".equals(action)) {
				// For example a count of 3 on chatmsg_num labels the advisory tab as its name
				// followed by "(3)"; a count of 0 or less shows the plain name.
				int count = NewMainActivity.unreadCount(intent);
				boolean chats = !"notice_num".equals(action);
				String name = a.getString(chats ? R.string.advisory : R.string.infomation);
				(chats ? a.tab2Button : a.radioButton).setText(count > 0 ? name + "(" + count + ")" : name);
			}
		}
	}

	/** Keeps the network's fix for the next report. */
	static class NetworkLocationListener implements LocationListener {
		final MainActivity activity;

		NetworkLocationListener(MainActivity activity) {
			this.activity = activity;
		}

		/**
		 * Only stores the fix; it is read by the next device report.
		 */
		public void onLocationChanged(Location location) {
			activity.latitude = location.getLatitude();
			activity.longitude = location.getLongitude();
		}
	}

	/** The device report needs no answer; a failure is only logged. */
	static class NotificationVisitServiceHandler implements ResponseCallback {
		NotificationVisitServiceHandler(MainActivity activity) {
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// Status 1 counts as success; any other status is only logged as a warning.
			if (status != 1)
				Log.w("MainActivity", "device report: " + status);
		}
	}
}

package cn.selbelor.bhrw.message;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.SessionHelper;

/**
 * A started service only, since onBind returns null. It loads the message sound, holds the alert
 * settings and installs API callbacks.
 */
public class TalknotifyService extends Service {
	private MessageReceiver messageReceiver;
	int ringerState = 0;
	String lastMessage = "";
	boolean notificationEnabled;
	private SharedPreferences settings;
	Context context;
	int unreadCount = 0;
	c.b.a.a_2 appConfig;
	SoundPool soundPool;
	Map<String, Integer> soundIds;
	AudioManager audioManager;
	private ChatConnection notifier;
	boolean soundEnabled;
	boolean nightMode;
	c.b.g listener = new NotifyListener(this);

	/**
	 * 根据铃声模式、通知设置和夜间模式设置通知的声音与振动
	 */
	void applyAlertSettings(Notification notification) {
		// Durations in milliseconds, alternating wait and vibrate and starting with a wait: wait
		// 200, vibrate 200, wait 100, vibrate 100, wait 200.
		long[] vibratePattern = { 200L, 200L, 100L, 100L, 200L };
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		switch (audio.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			notification.sound = null;
			// In vibrate mode, vibration needs both ringerState 1 and notifications enabled.
			if (ringerState == 1 && notificationEnabled) {
				if (nightMode) {
					// 夜间模式下只在 9 点到 22 点之间振动
					if (new Date().getHours() < 23 && new Date().getHours() > 8) {
						notification.vibrate = vibratePattern;
					}
					break;
				}
				notification.vibrate = vibratePattern;
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			PreferenceManager.getDefaultSharedPreferences(context);
			// Sound is cleared in every ringer mode.
			notification.sound = null;
			if (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) {
				notification.vibrate = null;
			} else if (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
				notification.vibrate = null;
			} else if (notificationEnabled
					&& (!nightMode || new Date().getHours() < 23
							&& new Date().getHours() > 8)) {
				notification.vibrate = vibratePattern;
			}
			// Added on every normal-mode path, including the ones where vibrate was set to null
			// above.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		default:
			break;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		settings = getSharedPreferences("HealthSetting", 0);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Both settings default to true when never saved.
		notificationEnabled = settings.getBoolean("notification", true);
		nightMode = settings.getBoolean("nightmode", true);

		// At most 3 sounds play at once, on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<String, Integer>();
		soundIds.put("msg_sound",
				soundPool.load(this, R.raw.im_message_received, 1));
		
		notifier = new ChatConnection(this);
		context = this;
		notifier.setSoundCallback(new SoundCallback(this));
		soundPool.play(soundIds.get("msg_sound"), 1, 1, 0, 0, 1);

		appConfig = SessionHelper.getClient();
		messageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		context.registerReceiver(messageReceiver, intentFilter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Callbacks are installed only for a logged-in client; otherwise a start leaves them as
		// they were.
		if (ApiClient.getInstance().isLoggedIn()) {
			ApiClient.getInstance().setReceiverCallback(new ReceiverCallback(this));
			ApiClient.getInstance().setApiCallback(new ApiCallback(this));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}

/*
 * Bridges the chat socket held by SessionHelper and the rest of the app, and alerts the user to
 * new messages. onCreate reads the "notification" and "nightmode" settings (both default true) and
 * loads the message sound into a SoundPool. It then creates ChatConnection, which registers
 * listener with SessionHelper, and registers MessageReceiver so app broadcasts of
 * cn.selbelor.bhrw.app.SENDMESSAGE go out on the socket. Incoming frames reach NotifyListener, are
 * posted to the main thread and handed to ChatConnection.dispatch. When a user is logged in,
 * onStart gives ApiClient a ReceiverCallback, which posts a notification whose sound and vibration
 * applyAlertSettings sets, plus an ApiCallback.
 */
package cn.selbelor.bhrw.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.IMinfo;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.SessionHelper;

public class TalknotifyService extends Service {
	private MessageReceiver messageReceiver;
	/**
	 * The ringer mode last read by applyAlertSettings.
	 */
	int ringerState = 0;
	String lastMessage = "";
	boolean notificationEnabled;
	private SharedPreferences settings;
	Context context;
	/**
	 * Raised in dispatch for each "say" frame that no receiver marked SHOWN; shown as the
	 * notification number.
	 */
	int unreadCount = 0;
	WebSocketClient appConfig;
	SoundPool soundPool;
	Map<String, Integer> soundIds;
	AudioManager audioManager;
	private ChatConnection notifier;
	boolean soundEnabled;
	boolean nightMode;
	/**
	 * Built with the instance, so it already exists when onCreate passes it on through
	 * ChatConnection.
	 */
	SessionHelper.Listener listener = new NotifyListener(this);

	/**
	 * 根据铃声模式、通知设置和夜间模式设置通知的声音与振动
	 */
	void applyAlertSettings(Notification notification) {
		// Alternating off and on durations in milliseconds, starting with a 200 ms wait before the
		// first buzz.
		long[] vibratePattern = { 200L, 200L, 100L, 100L, 200L };
		// context is set in onCreate, so this may be called only after onCreate.
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		ringerState = audio.getRingerMode();
		switch (audio.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			// Silent mode strips both sound and vibration.
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			notification.sound = null;
			// In vibrate mode, vibration needs both ringerState 1 (the phone's ringer mode, here
			// RINGER_MODE_VIBRATE) and notifications enabled.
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
			// The notification carries no sound in this mode either; SoundCallback plays the
			// message sound through the SoundPool.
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
			// Added only on the normal-mode path where a vibration pattern was set above.
			if (notification.vibrate != null)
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

		// The alert preferences are read only here, so later changes apply once the service is
		// created again.
		settings = getSharedPreferences("HealthSetting", Context.MODE_PRIVATE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		notificationEnabled = settings.getBoolean("notification", true);
		nightMode = settings.getBoolean("nightmode", true);

		// Up to 3 sounds at once, on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<String, Integer>();
		soundIds.put("msg_sound",
				soundPool.load(this, R.raw.im_message_received, 1));
		
		// Comes after soundPool and soundIds exist, since the sound callback set on it plays
		// through them.
		notifier = new ChatConnection(this);
		context = this;
		notifier.setSoundCallback(new SoundCallback(this));
		soundPool.play(soundIds.get("msg_sound"), 1, 1, 0, 0, 1);

		appConfig = SessionHelper.getClient();
		messageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering
		// SENDMESSAGE to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(messageReceiver, intentFilter);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Undoes the registration and releases the socket through SessionHelper.
		unregisterReceiver(messageReceiver);
		SessionHelper.release();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The callbacks are installed only when a user is logged in at start time.
		if (ApiClient.getInstance().isLoggedIn()) {
			ApiClient.getInstance().setReceiverCallback(new ReceiverCallback(this));
			ApiClient.getInstance().setApiCallback(new ApiCallback(this));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default implementation calls onStart, which is where the callbacks are installed.
		return super.onStartCommand(intent, flags, startId);
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 转发给聊天服务器，连接未打开时先排队
			appConfig = SessionHelper.getClient();
			// Fetches the client on each broadcast, so the current SessionHelper client is used.
			appConfig.send(intent.getStringExtra("messagecontent"));
		}
	}

	/** Result code of a "say" broadcast that the open conversation has shown. */
	static final int SHOWN = 1;

	/**
	 * Turns each frame of the chat socket into a broadcast whose action is the frame's type, with
	 * the frame as "messagecontent". A message to this user is stored and, unless its conversation
	 * is open, alerted.
	 */
	static class ChatConnection {
		final TalknotifyService service;
		SoundCallback soundCallback;

		ChatConnection(TalknotifyService service) {
			this.service = service;
			SessionHelper.setListener(service.listener);
		}

		void setSoundCallback(SoundCallback callback) {
			soundCallback = callback;
		}

		void dispatch(final String text) {
			final JSONObject frame;
			try {
				// Frames that aren't JSON are dropped.
				frame = new JSONObject(text);
			} catch (Exception e) {
				return;
			}
			// The frame's type becomes the action, "" when missing; setPackage keeps the broadcast
			// inside this app.
			Intent intent = new Intent(frame.optString("type"));
			intent.putExtra("messagecontent", text);
			intent.setPackage(service.getPackageName());
			if (!"say".equals(frame.optString("type"))) {
				service.sendBroadcast(intent);
				return;
			}
			// The frame's time is in seconds and is scaled to milliseconds for the Date: 1,500
			// becomes 1,500,000.
			MyApplication.getDaoSession(service).getIMinfoDao().insertOrReplace(new IMinfo(
					frame.optLong("id"), frame.optString("to_siteuid"),
					frame.optString("from_siteuid"), frame.optString("content"),
					new Date(frame.optLong("time") * 1000L)));
			// Receivers get the intent in priority order and any of them may set the result code
			// to SHOWN; this final receiver runs last and sees it. The initial code is 0, so if no
			// receiver changes it, the message is counted, passed to ApiClient.receive and
			// sounded.
			service.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (getResultCode() == SHOWN)
						return;
					service.unreadCount++;
					service.lastMessage = frame.optString("content");
					ApiClient.getInstance().receive(text);
					if (soundCallback != null)
						soundCallback.play();
				}
			}, null, 0, null, null);
		}
	}

	/** Hands the socket's events to the main thread. */
	static class NotifyListener implements SessionHelper.Listener {
		final TalknotifyService service;
		final Handler handler = new Handler(Looper.getMainLooper());

		NotifyListener(TalknotifyService service) {
			this.service = service;
		}

		public void onOpen() {
			// The history screen registers for this action.
			service.sendBroadcast(new Intent("checkopen"));
		}

		public void onMessage(final String text) {
			// Posting to the main looper runs dispatch, with its database insert and broadcasts,
			// on the main thread; the null check covers frames that arrive before onCreate sets
			// notifier.
			handler.post(new Runnable() {
				public void run() {
					if (service.notifier != null)
						service.notifier.dispatch(text);
				}
			});
		}

		public void onClose() {
		}
	}

	/** Plays the message sound when notifications are on, the ringer is normal and, in night mode, by day. */
	static class SoundCallback {
		final TalknotifyService service;

		SoundCallback(TalknotifyService service) {
			this.service = service;
		}

		void play() {
			int hour = new Date().getHours();
			// E.g. at hour 8 with night mode on, hour > 8 fails, so the sound stays off until 9.
			if (service.notificationEnabled
					&& service.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					&& (!service.nightMode || hour < 23 && hour > 8))
				service.soundPool.play(service.soundIds.get("msg_sound"), 1, 1, 0, 0, 1);
		}
	}

	/** A pushed message: a notification that opens its conversation. */
	static class ReceiverCallback implements ResponseCallback {
		final TalknotifyService service;

		ReceiverCallback(TalknotifyService service) {
			this.service = service;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject frame;
			try {
				frame = new JSONObject(body);
			} catch (Exception e) {
				return;
			}
			// With notifications off the payload is parsed and then ignored.
			if (!service.notificationEnabled)
				return;
			Intent open = new Intent(service, TalkActitivity.class);
			open.putExtra("from_uid", frame.optString("from_siteuid"));
			open.putExtra("user_img", frame.optString("avatar"));
			open.putExtra("user_name", frame.optString("name"));
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification notification = new Notification.Builder(service)
					.setSmallIcon(R.drawable.msg_notify_icon)
					.setTicker(frame.optString("name") + ": " + frame.optString("content"))
					.setContentTitle(frame.optString("name"))
					.setContentText(frame.optString("content"))
					.setNumber(service.unreadCount).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(service, frame.optInt("from_siteuid"),
							open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.build();
			// Runs after build(), so the sound, vibrate and defaults values it sets are the ones
			// posted.
			service.applyAlertSettings(notification);
			((NotificationManager) service.getSystemService(NOTIFICATION_SERVICE)).notify(
					frame.optInt("from_siteuid"), notification);
		}
	}

	/** After each reply of the server: once a user is logged in, the chat socket is opened. */
	static class ApiCallback implements ResponseCallback {
		final TalknotifyService service;

		ApiCallback(TalknotifyService service) {
			this.service = service;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// Re-reads the client after each reply once a user is logged in.
			if (ApiClient.getInstance().isLoggedIn())
				service.appConfig = SessionHelper.getClient();
		}
	}
}

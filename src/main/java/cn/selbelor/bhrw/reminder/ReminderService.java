/*
 * Plays the reminder's looping sound and vibration on command. Each start intent carries one
 * action: ACTION_RING replaces any current player with a new one looping the bundled
 * remind_ring.mp3 asset, ACTION_VIBRATE starts a repeating vibration, and ACTION_CANCEL releases
 * the player. The player field holds at most the latest player, and onDestroy releases it.
 */
package cn.selbelor.bhrw.reminder;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

public class ReminderService extends Service {
	/**
	 * With repeat index 0 the pattern loops: wait 500 ms, vibrate 500 ms, and so on until
	 * cancelled.
	 */
	private static final long[] vibratePattern = new long[] { 500, 500 };
	private MediaPlayer player;
	private Vibrator vibrator;

	/**
	 * Stops a playing player before releasing it; any exception is caught and logged, so callers
	 * carry on.
	 */
	public static void releasePlayer(MediaPlayer player) {
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
			} catch (Exception e) {
				Log.e("ReminderService", "Media player stop error");
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	public void onDestroy() {
		releasePlayer(player);
	}

	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId) {
		Log.e("ReminderService", "onStartCommand");
		// A null intent is what the system delivers when it restarts a sticky service, so there is
		// nothing to do.
		if (startIntent == null) {
			return START_STICKY_COMPATIBILITY;
		}
		String action = startIntent.getAction();

		if ("cn.selbelor.bhrw.reminder.ACTION_VIBRATE".equals(action)) {
			vibrator.cancel();
			vibrator.vibrate(vibratePattern, 0);
		}

		if ("cn.selbelor.bhrw.reminder.ACTION_RING".equals(action)) {
			// The old player is released first, so repeated rings never leave two players
			// sounding.
			releasePlayer(player);
			player = new MediaPlayer();
			player.reset();
			player.setOnErrorListener(new PlayerErrorListener(this));

			try {
				player.reset();
				Log.v("ReminderService","Using default notification: "
						+ RingtoneManager.getDefaultUri(
								RingtoneManager.TYPE_NOTIFICATION).toString());
				// The sound is read from the app's assets; the default notification URI above is
				// only logged.
				AssetFileDescriptor fd = getAssets().openFd("remind_ring.mp3");
				player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
				player.prepare();
				player.setLooping(true);
				player.start();
			} catch (Exception e) {
				Log.e("ReminderService", "Failed to play fallback ringtone");
			}
		}

		if ("cn.selbelor.bhrw.reminder.ACTION_CANCEL".equals(action)) {
			releasePlayer(player);
		}	
		return START_STICKY;
	}

	/** A player that fails is released; the error is handled. */
	static class PlayerErrorListener implements MediaPlayer.OnErrorListener {
		private final ReminderService service;

		PlayerErrorListener(ReminderService service) {
			this.service = service;
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e("ReminderService", "Media player error " + what);
			releasePlayer(mp);
			// Returning true marks the error as handled, so no completion callback follows.
			return true;
		}
	}
}

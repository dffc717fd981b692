/*
 * Downloads an update package from AppConfig.updateUrl into a fixed file on a background thread,
 * shows its progress in an ongoing notification and opens the package installer at the end.
 * DownloadBinder.start, reached through the binder that onBind returns, sets the application's
 * flag, posts the notification and starts the thread. DownloadRunnable reads the stream and sends
 * messages to DownloadHandler on the main looper: what 1 with the percent in arg1, 2 at the end, 0
 * on an IOException. The handler updates the notification, installs and stops the service, or
 * restarts the thread up to three times. The fields stopped and downloadProgress are shared by the
 * download thread and the main thread.
 */
package cn.selbelor.bhrw.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.selbelor.bhrw.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

	Context context = this;

	Notification notification;

	/**
	 * The handler picks the icon as percent modulo 6, so the icon cycles as the percent grows; for
	 * example 25% gives 25 % 6 = 1, the second frame.
	 */
	int[] animationFrames = { R.drawable.rotator1, R.drawable.rotator2, R.drawable.rotator3, R.drawable.rotator4,
			R.drawable.rotator5, R.drawable.rotator6 };

	Handler handler = new DownloadHandler(this);

	static final String apkDirectory = AppConfig.apkDir;
	/**
	 * Each run overwrites this one file, and installApk opens the same path.
	 */
	static final String apkFilePath = apkDirectory + AppConfig.apkName + ".apk";
	boolean finished = false;
	NotificationManager notificationManager;
	String downloadUrl = AppConfig.updateUrl;
	/**
	 * Set only by markStopped once retries run out; the read loop checks it before each read, and
	 * when it is set no end message is sent.
	 */
	boolean stopped;
	/**
	 * The last percent reported; only a change sends a message, so one run sends at most 101
	 * progress messages. It keeps its value across retries.
	 */
	int downloadProgress;
	MyApplication application;

	Thread downloadThread;
	/**
	 * The handler compares before incrementing, so errors with counts 0, 1 and 2 restart the
	 * download and the fourth error stops the service.
	 */
	int retryCount = 0;

	Runnable downloadRunnable = new DownloadRunnable(this);

	private DownloadBinder binder;

	// Always marks the download as finished
	static void markFinished(DownloadService service, boolean finished) {
		service.finished = true;
	}

	// Always marks the download as stopped
	static void markStopped(DownloadService service, boolean stopped) {
		service.stopped = true;
	}

	static void installApk(DownloadService service) {
		File file = new File(apkFilePath);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			service.context.startActivity(intent);
		}
	}

	/**
	 * Must run before the first progress message, because the handler changes this same
	 * notification object and re-posts id 0. The content intent wraps an empty Intent.
	 */
	static void showDownloadNotification(DownloadService service) {
		String tickerText = service.getString(R.string.update_download_ticker);
		long when = System.currentTimeMillis();
		service.notification = new Notification(R.drawable.rotator1, tickerText, when);
		service.notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.download_notification);
		views.setTextViewText(R.id.download_notification_title, service.getString(R.string.update_download_title));
		service.notification.contentView = views;
		PendingIntent contentIntent = PendingIntent.getActivity(service, 0, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		service.notification.contentIntent = contentIntent;
		service.notificationManager.notify(0, service.notification);
	}

	/**
	 * Used for the first run and for each retry; each call clears stopped and starts a new thread
	 * with the same runnable.
	 */
	static void startDownload(DownloadService service) {
		service.stopped = false;
		service.downloadThread = new Thread(service.downloadRunnable);
		service.downloadThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("是否执行了 onBind");
		// binder is made in onCreate, which runs before any bind.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DownloadBinder(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		application = (MyApplication) getApplication();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("downloadservice", "downloadservice ondestroy");
		// Clears the application flag that DownloadBinder.start set, so a later start can run
		// again.
		application.setLoggedIn(false);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		System.out.println("downloadservice onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("downloadservice onUnbind");
		return super.onUnbind(intent);
	}

	/** Shows the progress in the notification; on the end installs the package, on an error retries. */
	static class DownloadHandler extends Handler {
		private final DownloadService service;

		DownloadHandler(DownloadService service) {
			super(Looper.getMainLooper());
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The bar's maximum is 100, matching the percent the runnable computes.
				service.notification.contentView.setProgressBar(R.id.download_progress, 100, msg.arg1, false);
				service.notification.contentView.setTextViewText(R.id.download_percent, msg.arg1 + "%");
				service.notification.icon = service.animationFrames[msg.arg1 % service.animationFrames.length];
				service.notificationManager.notify(0, service.notification);
				break;
			case 2:
				service.notificationManager.cancel(0);
				// The boolean argument is ignored; markFinished always sets true.
				markFinished(service, true);
				installApk(service);
				service.stopSelf();
				break;
			default:
				// Post-increment: retryCount is compared first, then raised.
				if (service.retryCount++ < 3) {
					startDownload(service);
				} else {
					markStopped(service, true);
					service.notificationManager.cancel(0);
					service.stopSelf();
				}
				break;
			}
		}
	}

	/** Fetches downloadUrl into apkFilePath; tells the handler each new percent, the end (2) or an error (0). */
	static class DownloadRunnable implements Runnable {
		private final DownloadService service;

		DownloadRunnable(DownloadService service) {
			this.service = service;
		}

		public void run() {
			try {
				// Creates the directory so FileOutputStream can create the file; an existing
				// directory is fine, and the return value is ignored.
				new File(apkDirectory).mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(service.downloadUrl).openConnection();
				// getContentLength returns -1 when the server gives no length; the percent then
				// stays 0 for the whole run.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(apkFilePath);
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				// read returns -1 at the end of the stream, which ends the loop.
				while (!service.stopped && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					// done is a long so done * 100 cannot overflow; for example 5,242,880 of
					// 10,485,760 bytes gives 50.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != service.downloadProgress) {
						service.downloadProgress = percent;
						service.handler.obtainMessage(1, percent, 0).sendToTarget();
					}
				}
				out.close();
				in.close();
				// A stop ends the loop early and sends no end message, so nothing is installed.
				if (!service.stopped)
					service.handler.sendEmptyMessage(2);
			} catch (IOException e) {
				Log.e("downloadservice", "download failed: " + e);
				// Any IOException, including while connecting, sends what 0, which the handler's
				// default branch treats as an error.
				service.handler.sendEmptyMessage(0);
			}
		}
	}

	/** What ServiceBinder gets: starts the download unless one runs already. */
	public static class DownloadBinder extends Binder {
		private final DownloadService service;

		DownloadBinder(DownloadService service) {
			this.service = service;
		}

		public void start() {
			// isUpdating reads the flag set on the next line, so a second start during a running
			// download does nothing.
			if (service.application.isUpdating())
				return;
			service.application.setLoggedIn(true);
			showDownloadNotification(service);
			startDownload(service);
		}
	}
}

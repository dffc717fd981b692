package cn.selbelor.bhrw.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.selbelor.bhrw.app.DownloadService;

/** Binds DownloadService to download the update that AppConfig names. */
public class ServiceBinder {
	private static ServiceBinder instance;

	public static boolean isBound;

	public static ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBound = true;
			((DownloadService.DownloadBinder) service).start();
		}

		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}
	};

	public static synchronized ServiceBinder getInstance() {
		if (instance == null)
			instance = new ServiceBinder();
		return instance;
	}

	public void startUpdate(Context context) {
		context.bindService(new Intent(context, DownloadService.class), connection,
				Context.BIND_AUTO_CREATE);
	}
}

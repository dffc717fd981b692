/*
 * Runs the periodic update loop on the service's worker looper, dropping every message unless
 * Wi-Fi is on, or mobile is on and the user is logged in.
 */
package cn.selbelor.bhrw.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ServiceHandler extends Handler {
	/**
	 * Reads the service's package-visible flags and posts follow-up ticks through its
	 * mServiceHandler field.
	 */
	final DataSyncService service;

	public ServiceHandler(DataSyncService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.e(DataSyncService.TAG, "handleMessage what ==  " + msg.what);
		if (service.mIsWifiOn || (service.mIsMobileOn && service.isUserLogin()) ) {
			switch (msg.what) {
			case 1: { // Ticking: check for updates, then again in 30 minutes
				service.mServiceHandler.removeMessages(1); // the ticks pending join this one
				service.requestUpdateFromServer();
				service.mServiceHandler.sendEmptyMessageDelayed(1, 1800000);
				break;
			}
			case 2: { // Update requested: start ticking in 3 seconds
				service.mServiceHandler.sendEmptyMessageDelayed(1, 3000);
			}
			break;
			default:
				break;
			}
		}
		
	}
}

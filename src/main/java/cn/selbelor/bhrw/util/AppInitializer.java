package cn.selbelor.bhrw.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Set up at the main screen's start: the client's version in AppConfig, from the installed
 * package, so the update check and the device report use it.
 */
public class AppInitializer {

	public static void init(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			AppConfig.versionCode = info.versionCode;
			AppConfig.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppInitializer", "no package info", e);
		}
	}
}

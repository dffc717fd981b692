package cn.selbelor.bhrw.util;

import android.os.Environment;

/** The client's version, the latest version the server reports, and where an update goes. */
public class AppConfig {
	/** Time of the main screen's start, sent with the device report. */
	public static String timestamp = "";
	public static int versionCode = 1;
	public static String versionName = "1.0";
	/** Set by the version check; a numeric string. */
	public static String latestVersionCode = "0";
	public static String updateUrl = "";
	public static String apkDir = Environment.getExternalStorageDirectory() + "/elscare/apk/";
	public static String apkName = "bhrw";
	public static String weibaId = "";
	public static String weibaName = "";
}

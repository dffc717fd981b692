package cn.selbelor.bhrw.app;

import java.io.File;

import android.os.Environment;

/**
 * The app's folders on the storage, each returned as a path ending in "/" and made on demand.
 * Media file names in records and in the rich text are relative to the root, and pictures and
 * recordings are kept in the root too, so those names stay plain file names.
 */
public class AppDirectory {

	public static String getRootPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "elscare");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getImageDir() {
		return getRootPath();
	}

	public static String getAudioPath() {
		return getRootPath();
	}
}

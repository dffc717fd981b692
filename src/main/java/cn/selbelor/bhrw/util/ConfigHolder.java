package cn.selbelor.bhrw.util;

import java.io.File;
import java.util.Locale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the image loader shows network pictures, and the size of its cache.
 */
public class ConfigHolder {
	private static DisplayImageOptions displayOptions;

	/** Pictures are kept in memory and on disc, and turned as their EXIF data says. */
	public static synchronized DisplayImageOptions getDisplayOptions() {
		if (displayOptions == null)
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		return displayOptions;
	}

	/** Bytes of all files under the folder; 0 if it does not exist. */
	public static long getFolderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		if (files == null)
			return folder.isFile() ? folder.length() : 0;
		for (File f : files)
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		return size;
	}

	/** For example 512B, 1.50KB, 2.25MB, 1.00GB. */
	public static String formatFileSize(long size) {
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		if (size < 1024 * 1024 * 1024)
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}
}

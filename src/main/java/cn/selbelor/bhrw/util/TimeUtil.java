package cn.selbelor.bhrw.util;

import android.content.Context;

/**
 * The device clock.
 */
public class TimeUtil {

	public TimeUtil(Context context) {
	}

	/** Now in milliseconds since 1970; its first 10 digits are the seconds. */
	public static Long getTime() {
		return System.currentTimeMillis();
	}
}

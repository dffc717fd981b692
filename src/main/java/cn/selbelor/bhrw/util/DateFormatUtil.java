package cn.selbelor.bhrw.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date and time texts. */
public class DateFormatUtil {
	/** The current time as "HH:mm". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}
}

package cn.selbelor.bhrw.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts: dates as yyyy-MM-dd, times as HH:mm, a moment as yyyy-MM-dd HH:mm:ss.
 */
public class DateFormatUtil {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final DateFormatUtil instance = new DateFormatUtil();

	public static DateFormatUtil getInstance() {
		return instance;
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	public static String formatTime(Date date) {
		return formatDate(date, "HH:mm");
	}

	public static String formatCurrentTime() {
		return formatTime(new Date());
	}

	/** Now, as yyyy-MM-dd HH:mm:ss. */
	public static String formatNow() {
		return formatDate(new Date(), DATE_TIME);
	}

	/** The moment of a formatNow text, or null if the text is not one. */
	public static Date formatForDb(String text) {
		try {
			return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}

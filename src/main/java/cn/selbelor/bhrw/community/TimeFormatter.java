package cn.selbelor.bhrw.community;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time of a post or message as the lists show it: "刚刚", "n分钟前", "n小时前", or the date.
 */
public class TimeFormatter {

	public static String format(long millis) {
		long ago = (System.currentTimeMillis() - millis) / 1000;
		if (ago < 60) {
			return "刚刚";
		} else if (ago < 3600) {
			return ago / 60 + "分钟前";
		} else if (ago < 86400) {
			return ago / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}

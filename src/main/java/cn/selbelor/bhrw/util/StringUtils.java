package cn.selbelor.bhrw.util;

public class StringUtils {

	/** True for null and for text of blanks only. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}

package cn.selbelor.bhrw.community;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Turns the emoji characters of a message into the stored form "[e]hex[/e]" that
 * ParseEmojiMsgUtil.getExpressionString shows as images. Only the emoji offered by EmojiPopup
 * (CODES, each with a drawable emoji_hex) are converted; any other character stays.
 */
public class EmojiMessageConverter {
	static final List<String> CODES = Arrays.asList("1f600", "1f601", "1f602", "1f603",
			"1f604", "1f605", "1f606", "1f609", "1f60a", "1f60d", "1f618", "1f61c", "1f620",
			"1f622", "1f62d", "1f631", "1f44d", "1f44f", "1f64f", "2764");
	private static EmojiMessageConverter instance;

	public static synchronized EmojiMessageConverter getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiMessageConverter();
		}
		return instance;
	}

	public String convert(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int cp = text.codePointAt(i);
			String hex = Integer.toHexString(cp);
			if (CODES.contains(hex)) {
				out.append("[e]").append(hex).append("[/e]");
			} else {
				out.appendCodePoint(cp);
			}
		}
		return out.toString();
	}
}

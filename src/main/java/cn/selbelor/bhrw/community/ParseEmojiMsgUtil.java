/*
 * Converts between message text and emoji images. convetToHtml and getExpressionString put
 * ImageSpans over "[e]name[/e]" markers using drawables named "emoji_" plus the name. convertToMsg
 * turns image spans whose source holds a bracketed hex code back into Unicode characters and drops
 * all other spans.
 */
package cn.selbelor.bhrw.community;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import cn.selbelor.bhrw.app.R;
import cn.selbelor.bhrw.util.ImageUtils;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情类
 */
public class ParseEmojiMsgUtil {
	private static final String TAG = ParseEmojiMsgUtil.class.getSimpleName();

	/**
	 * 将表情图片span转回unicode字符
	 * 
	 * @param cs
	 * @param mContext
	 * @return
	 */
	public static String convertToMsg(CharSequence cs, Context mContext) {
		// Span positions are read from the builder after earlier replacements, so they stay right
		// as the text changes length. Spans whose source has no "[" keep their text, and
		// clearSpans removes them.
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);

		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String c = span.getSource();

			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span); // 这个end就是emoji表情的后一个字符的位置
			if (c != null && c.contains("[")) {
				String unifont = convertUnicode(c); // 将[1f601]形式转回unicode字符
				ssb.replace(start, end, unifont);
			}

		}
		ssb.clearSpans(); // 清除所有spans
		return ssb.toString();
	}

	/**
	 * Drops the first and last characters, then reads hex code points. Under six digits it is one
	 * code point, such as "[1f601]" becoming a two-char surrogate pair. Otherwise, as in
	 * "[0023_20e3]", the two parts around "_" are joined. Non-hex input throws
	 * NumberFormatException.
	 */
	private static String convertUnicode(String c) {
		c = c.substring(1, c.length() - 1);
		if (c.length() < 6) {
			char[] uni = Character.toChars(Integer.parseInt(c, 16));
			return new String(uni);
		} else {
			String[] list = c.split("_");
			char[] uni1 = Character.toChars(Integer.parseInt(list[0], 16));
			char[] uni2 = Character.toChars(Integer.parseInt(list[1], 16));
			char[] uni = new char[uni1.length + uni2.length];
			for (int i = 0; i < uni1.length; i++) {
				uni[i] = uni1[i];
			}
			for (int i = uni1.length; i < uni.length; i++) {
				uni[i] = uni2[i - uni1.length];
			}
			return new String(uni);
		}

	}

	/**
	 * "[e]", the shortest text, then "[/e]"; the name lies between the first "]" and the last "[".
	 */
	private final static String REGEX_STR = "\\[e\\](.*?)\\[/e\\]";

	/**
	 * 客户端解析
	 * 
	 * @param text
	 * @param mContext
	 * @return
	 */
	public static SpannableStringBuilder convetToHtml(String text,
			Context mContext) {
		// EmojiMessageConverter rewrites the text first, and markers are matched in its output. A
		// name with no drawable (id 0) stays as text, and any exception ends the loop, leaving
		// later markers as text. Drawables are bounded to 24 by 24 pixels.
		Pattern p = Pattern.compile(REGEX_STR);
		Resources res = mContext.getResources();
		EmojiMessageConverter messageParser = EmojiMessageConverter.getInstance(mContext);
		// 转换表情;
		text = messageParser.convert(text);
		Matcher m = p.matcher(text);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(
				text);
		while (m.find()) {
			String match = m.group();
			try {
				String f = match.substring(match.indexOf("]") + 1, match.lastIndexOf("["));
				int id = res.getIdentifier("emoji_" + f, "drawable", mContext.getPackageName());
				if (id != 0) {
					Drawable d = res.getDrawable(id);
					d.setBounds(0, 0, 24, 24);
					strBuilder.setSpan(new ImageSpan(d), m.start(), m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				break;
			}
		}
		return strBuilder;
	}

	/**
	 * 转换表情
	 */
	public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start) throws IllegalAccessException, NoSuchFieldException 
	{ 
	    
		    // Spans the first marker at or after start, then recurses from that marker's end and
		    // breaks, so the depth grows by one per marker. The drawable is found by reflection on
		    // R.drawable, so an unknown name throws NoSuchFieldException; earlier markers keep
		    // their images.
		    Matcher matcher = patten.matcher(spannableString); 
		    while (matcher.find()) { 
			    String key = matcher.group(); 
			    Log.d("Key",key);
			    // 跳过start之前的匹配
			    if (matcher.start() < start) { 
			    	continue; 
			    } 
			    
			    Field field = R.drawable.class.getDeclaredField("emoji_"+key.substring(key.indexOf("]") + 1, key.lastIndexOf("[")));
		    	// The field's static value is the resource id.
		    	int resId = Integer.parseInt(field.get(null).toString());
			    if (resId != 0) { 
			    	Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
			    	// The bitmap gets the screen's density, and the drawable keeps the bitmap's
			    	// full size rather than 24 by 24.
			    	bmp.setDensity(ImageUtils.getDensityDpi(context));
			    	Drawable drawable = new BitmapDrawable(context.getResources(), bmp); 
			    	drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight()); 
			    	ImageSpan imageSpan = new ImageSpan(drawable); 
			    	int j = matcher.start(); 
			    	int k = j + key.length(); 
			    	spannableString.setSpan(imageSpan, matcher.start(), k, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
				    if (k < spannableString.length()) { // 如果整个字符串还未验证完，则继续。。 
				    	dealExpression(context, spannableString, patten, k);
				    } 
				    break; 
			    }
		    } 
	}

	
	/**
	 * Matching ignores case here. Any exception is logged and the string is returned with the
	 * spans set so far.
	 */
	public static SpannableString getExpressionString(Context context, Spanned spanned){
		SpannableString spannableString = new SpannableString(spanned);
		Pattern sinaPatten = Pattern.compile(REGEX_STR,Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern 
		try {   
		    dealExpression(context,spannableString, sinaPatten, 0); 
		} catch (Exception e) { 
		    
			Log.e(TAG, e.getMessage()); 
		} 
		return spannableString;
	}
}

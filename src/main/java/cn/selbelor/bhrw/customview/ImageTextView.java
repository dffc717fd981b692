/*
 * Shows the same <<<name>>> marker format as the editor without loading any media. setRichText
 * appends each plain run with its surrounding whitespace trimmed, and a single space for each
 * marker, after whatever text the view already holds.
 */
package cn.selbelor.bhrw.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.selbelor.bhrw.app.R;

/**
 * 可显示富文本的TextView，多媒体标记以空格代替
 */
public class ImageTextView extends TextView {
	private int maxWidth = 400;
	private int maxHeight = 400;
	private OnImageClickListener clickListener = null;

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageEditText);
			maxWidth = (int) a.getDimension(R.styleable.ImageEditText_maxImageWidth, 400);
			maxHeight = (int) a.getDimension(R.styleable.ImageEditText_maxImageHeight, 400);
			a.recycle();
		}
	}

	/**
	 * 利用一个特殊字符串，用于存储一篇富文本
	 */
	public final void setRichText(String value) {
		String content = value;
		while (!TextUtils.isEmpty(content)) {
			int kb = content.indexOf("<<<");
			if (kb < 0)
				kb = content.length();
			String String1 = content.substring(0, kb);
			// Trimming also removes the two spaces the editor puts after each marker, because they
			// start the next run.
			String1 = String1.trim();
			append(String1);

			content = content.substring(kb, content.length());
			if (TextUtils.isEmpty(content))
				break;

			kb = content.indexOf(">>>");
			content.substring(3, kb);

			// One space stands for the whole marker. Example: 'a <<<p.jpg>>>  b' shows as 'a b'.
			append(" ");

			content = content.substring(kb + 3, content.length());
		}
	}


	/** What the view tells when a picture in it is tapped. */
	interface OnImageClickListener {
	}
}

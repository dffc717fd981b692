package cn.selbelor.bhrw.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;

/**
 * Draws the pictures of chat messages (<img src>): a local file or a URL, which is fetched where
 * it is asked for, so callers parse such messages off the main thread.
 */
class ChatImageGetter implements Html.ImageGetter {
	private final Context context;
	private final Fragment fragment;

	ChatImageGetter(Context context) {
		this.context = context;
		this.fragment = null;
	}

	ChatImageGetter(Fragment fragment) {
		this.context = null;
		this.fragment = fragment;
	}

	public Drawable getDrawable(String source) {
		Bitmap bitmap;
		try {
			if (source.startsWith("http")) {
				InputStream in = new URL(source).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				bitmap = BitmapFactory.decodeFile(source);
			}
		} catch (Exception e) {
			return null;
		}
		if (bitmap == null)
			return null;
		Context c = context != null ? context : fragment.getActivity();
		Drawable drawable = new BitmapDrawable(c.getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}
}

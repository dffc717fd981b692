package cn.selbelor.bhrw.util;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialogs and sharing for the record screens and the articles.
 */
public class DialogHelper {

	/**
	 * Shares a picture of the layout as it shows now (with the text, if any) through the apps
	 * that take a picture.
	 */
	public static void showDialog(Activity activity, LinearLayout layout, String text) {
		Bitmap shot = Bitmap.createBitmap(Math.max(1, layout.getWidth()), Math.max(1, layout.getHeight()),
				Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(shot));
		File file = new File(activity.getExternalCacheDir(), "share.jpg");
		ImageUtils.saveBitmap(shot, file, 90);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		if (text != null)
			send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** A dialog with a title, a message and an OK button. */
	public static void showMessage(Activity activity, int titleRes, int messageRes) {
		new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The text as a link: a tap on it reaches the listener (the view needs a LinkMovementMethod). */
	public static CharSequence createClickableSpan(String text, final View.OnClickListener listener) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}

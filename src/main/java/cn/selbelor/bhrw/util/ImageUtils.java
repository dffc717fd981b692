package cn.selbelor.bhrw.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

/**
 * Pictures: reading them small enough to show, writing them compressed, copying, measuring.
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";
	/** Pictures read from files are scaled down by powers of two to fit this size. */
	private static final int MAX_SIDE = 1024;

	/** The largest power of two that keeps the picture at least as large as asked. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** The picture of the file, scaled down to fit MAX_SIDE; null if the file is no picture. */
	public static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, MAX_SIDE, MAX_SIDE);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Writes the picture as JPEG at the quality (0-100), making the folders on the way. A null
	 * picture throws NullPointerException, which callers take as "this picture cannot be used".
	 */
	public static void saveBitmap(Bitmap bitmap, File file, int quality) {
		if (bitmap == null)
			throw new NullPointerException("no bitmap for " + file);
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "save " + file, e);
		}
	}

	/** Copies src to dst unless dst exists and overwrite is false; false if nothing was copied. */
	public static boolean copyFile(File src, File dst, boolean overwrite) {
		if (!src.isFile() || (dst.exists() && !overwrite))
			return false;
		File parent = dst.getParentFile();
		if (parent != null)
			parent.mkdirs();
		try {
			copy(new FileInputStream(src), new FileOutputStream(dst));
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copy " + src + " to " + dst, e);
			return false;
		}
	}

	/** Writes all of in to out, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The picture scaled to width x height with its corners rounded by radius pixels. */
	public static Bitmap createRoundedBitmap(int width, int height, Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
		return output;
	}
}

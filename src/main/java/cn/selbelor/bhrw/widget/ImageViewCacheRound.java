/*
 * RoundImageView subclass. When the class loads, it creates an "elscare/cache" directory on
 * external storage, but only if that storage is mounted. The two constructors that take attributes
 * read an optional ageing_time value into ageingTime. The one-argument constructor leaves
 * ageingTime at 0. The thread pool of four, the map from URL to views and the handler are static,
 * so every instance shares them.
 */
package cn.selbelor.bhrw.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 圆形图片处理，缓存网络图片
 */
public class ImageViewCacheRound extends RoundImageView {

	private static final String cacheDir = Environment
			.getExternalStorageDirectory() + "/elscare/cache";
	private URL url = null;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(4);
	private int ageingTime = 0;
	private static HashMap<URL, ArrayList<ImageViewCacheRound>> urlViewMap= new HashMap<URL, ArrayList<ImageViewCacheRound>>();
	/**
	 * new Handler() binds to the looper of whichever thread first loads this class.
	 */
	private static Handler mainHandler = new Handler();

	public ImageViewCacheRound(Context context) {
		super(context);
	}

	public ImageViewCacheRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ImageViewCacheRound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);

	}

	static {
		// When storage is not mounted, no directory is created.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// The attribute is read with a null namespace, so it must be written unprefixed in XML and
		// given as a resource reference whose string is an integer. A plain literal yields 0,
		// which leaves ageingTime at 0; a non-numeric string makes parseInt throw.
		int attrValResId = attrs.getAttributeResourceValue(null, "ageing_time",
				0);
		if (attrValResId > 0) {
			ageingTime = Integer.parseInt(context.getResources().getString(
					attrValResId));
		}

	}
}

package cn.selbelor.bhrw.widget;

import java.net.URL;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.selbelor.bhrw.util.ConfigHolder;

/**
 * ImageView that shows a picture from the network; the image loader keeps it in its memory and
 * disc caches.
 */
public class ImageViewWithCache extends ImageView {

	public ImageViewWithCache(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(URL url) {
		ImageLoader.getInstance().displayImage(url.toString(), this, ConfigHolder.getDisplayOptions());
	}
}

/*
 * Full-screen gallery for the picture URLs passed as img_urls. The adapter builds one
 * ZoomImageView per URL and loads it through Universal Image Loader with memory and disk caching.
 * A selection listener keeps a position counter in step with the picture shown. Screen size is
 * read on create and stored in public static fields.
 */
package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShowImageActivity extends Activity{
	private MyGallery gallery;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	TextView counterText;
	ArrayList<String> imageUrls;
	int imageCount;
	float downX=0;
	float downY=0;
	boolean isScaling=false;
	float scale=1.0f;
	/**
	 * Static, so each onCreate overwrites the values for every reader.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext();
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		setContentView(R.layout.activity_image_gallery);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		// Placeholders cover loading, an empty URI and a failed load. RGB_565 uses two bytes per
		// pixel, and IN_SAMPLE_INT shrinks large images by a whole-number factor while decoding.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_loading)
		.showImageForEmptyUri(R.drawable.preview_bg_nopic)
		.showImageOnFail(R.drawable.image_load_failed)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		imageUrls=getIntent().getExtras().getStringArrayList("img_urls");
		imageLoader=ImageLoader.getInstance();
		// A missing list counts as 0, which gives an empty gallery.
		imageCount=(imageUrls==null?0:imageUrls.size());
		gallery=(MyGallery)findViewById(R.id.imgGallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		counterText=(TextView)findViewById(R.id.tv_image_counter);
		// The counter starts at the first picture; the listener updates it on each selection.
		counterText.setText(getString(R.string.image_counter, 1,imageCount));
		gallery.setAdapter(new ImagePagerAdapter(this));
		gallery.setOnItemSelectedListener(new CounterListener(this));
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("ShowImageActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("ShowImageActivity");
		MobclickAgent.onResume(this);
	}


	/** One zoomable picture per URL. */
	static class ImagePagerAdapter extends BaseAdapter {
		private final ShowImageActivity activity;

		ImagePagerAdapter(ShowImageActivity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return activity.imageCount;
		}

		public Object getItem(int position) {
			return activity.imageUrls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is made on every call and convertView is not reused; the loader fills the
			// view asynchronously.
			ZoomImageView image = new ZoomImageView(activity);
			image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			activity.imageLoader.displayImage(activity.imageUrls.get(position), image, activity.displayOptions);
			return image;
		}
	}

	/** The counter follows the picture shown. */
	static class CounterListener implements AdapterView.OnItemSelectedListener {
		private final ShowImageActivity activity;

		CounterListener(ShowImageActivity activity) {
			this.activity = activity;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position is zero-based, so the third picture shows as 3.
			activity.counterText.setText(activity.getString(R.string.image_counter, position + 1, activity.imageCount));
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}

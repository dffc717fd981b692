package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;

import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.b.f_2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Full-screen gallery of the URLs passed in "img_urls", with a counter of current position over
 * total.
 */
public class ShowImageActivity extends Activity{
	private MyGallery gallery;
	f_2 imageLoader;
	d_2 displayOptions;
	TextView counterText;
	ArrayList<String> imageUrls;
	int imageCount;
	float downX=0;
	float downY=0;
	boolean isScaling=false;
	float scale=1.0f;
	/**
	 * Static fields, overwritten from the display metrics on each onCreate, so the most recently
	 * created instance's values hold.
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
		displayOptions = new e_2()
		.a(R.drawable.icon_default_loading)
		.b(R.drawable.preview_bg_nopic)
		.c(2130837505)
		.a(false)
		.b(true)
		.c(true)
		.a(Bitmap.Config.RGB_565)
		.a(com.c.a.b.a.e.IN_SAMPLE_INT)
		.a();
		// getExtras() must be non-null, so the activity has to be started with extras. A missing
		// list only makes the count 0.
		imageUrls=getIntent().getExtras().getStringArrayList("img_urls");
		imageLoader=f_2.a();
		imageCount=(imageUrls==null?0:imageUrls.size());
		gallery=(MyGallery)findViewById(R.id.imgGallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		counterText=(TextView)findViewById(R.id.tv_image_counter);
		// The position argument is always 1, even when imageCount is 0.
		counterText.setText(getString(R.string.image_counter, 1,imageCount));
		gallery.setAdapter(new ImagePagerAdapter(this));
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

}

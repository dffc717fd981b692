/*
 * Shows the images in the shared static list photos as full-screen pages to swipe through.
 * EditProblemActivity fills, replaces, recycles and clears that list. onCreate builds one
 * ImageView with a black background per image, hands the views to the pager, and opens at the
 * index from the "ID" extra. On each page change the title shows the position and the total, for
 * example 2/5 for the second of five.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selbelor.bhrw.R;

import java.util.ArrayList;
import java.util.List;

public class MyPhotoActivity extends Activity{	
	// 图片集合	
	public static List<Bitmap> photos = new ArrayList<Bitmap>();
    // 图片浏览适配器		
   	private PhotoPagerAdapter pagerAdapter;
    // 图片浏览控件
    private ViewPager pager;
    
    /**
     * Stays null when photos is empty; the adapter then reports no pages.
     */
    private ArrayList<View> pageViews = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myphoto_content);	
		pager = (ViewPager) findViewById(R.id.viewpager);		
    	// pageListener is declared below but is already set here, because field initializers run
    	// before onCreate.
    	pager.setOnPageChangeListener(pageListener);
    	
		for (int i = 0; i < photos.size(); i++) {
			Bitmap bitmap = photos.get(i);
			if (pageViews == null)
				pageViews = new ArrayList<View>();			

			ImageView iv = new ImageView(this);			
			iv.setBackgroundColor(Color.BLACK);  // 黑色背景		
			iv.setImageBitmap(bitmap);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));		
			pageViews.add(iv);
		}		
		pagerAdapter = new PhotoPagerAdapter(this, pageViews);		
		pager.setAdapter(pagerAdapter);   // 设置图片浏览适配器
		Intent intent = getIntent();
		// Defaults to 0 when no ID was passed.
		int position = intent.getIntExtra("ID", 0);		
		pager.setCurrentItem(position);	  // 设置图片浏览当前页
	}
	// 图片浏览监听器
	private ViewPager.OnPageChangeListener pageListener = new PhotoPageChangeListener(this);   

	/** A page per prepared view; with no views (null) there are no pages. */
	static class PhotoPagerAdapter extends PagerAdapter {
		private final List<View> views;

		PhotoPagerAdapter(Context context, List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same prepared views are added and removed as pages come and go; none is rebuilt.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** Shows which photo of how many is on screen. */
	static class PhotoPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final MyPhotoActivity activity;

		PhotoPageChangeListener(MyPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.setTitle((position + 1) + "/" + photos.size());
		}
	}
}

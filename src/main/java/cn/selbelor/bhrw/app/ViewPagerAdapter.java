/*
 * Pages a fixed list of views, each page's key object being the view itself; a null list gives no
 * pages.
 */
package cn.selbelor.bhrw.app;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	
	public ViewPagerAdapter(ArrayList<View> views){
		this.views = views;
	}
	
	@Override
	public void destroyItem(View view, int index, Object obj) {
		((ViewPager)view).removeView(views.get(index));
	}

	@Override
	public int getCount() {
		return views!=null ? views.size() : 0;
	}
	
	@Override
	public Object instantiateItem(View view, int index) {
		 ((ViewPager) view).addView(views.get(index),0);
		 return views.get(index);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Identity works because instantiateItem returns the page view as its key.
		return view==obj;
	}

}

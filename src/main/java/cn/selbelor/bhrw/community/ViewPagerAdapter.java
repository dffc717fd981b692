/*
 * Pages through a fixed list of views. A page's view is added to the ViewPager when it is
 * instantiated and removed when it is destroyed.
 */
package cn.selbelor.bhrw.community;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {


	//界面列表
  	private List<View> views;

    public ViewPagerAdapter (List<View> views){
    	this.views = views;
    }

    @Override
	public void destroyItem(View container, int position, Object object) {
    	((ViewPager) container).removeView(views.get(position));
    }

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		 ((ViewPager) container).addView(views.get(position));
		 return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		  // The key returned by instantiateItem is the view itself, so comparing identity is
		  // enough.
		  return arg0 == arg1;
	}	
}

/*
 * Shows three intro pages in a ViewPager; the start button on the third page opens NewMainActivity
 * and closes this guide. The page-change callbacks do nothing. onResume and onPause report the
 * page as "SplashScreen" to Umeng analytics.
 */
package cn.selbelor.bhrw.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import cn.selbelor.bhrw.HomeTab.NewMainActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private View firstPage;
	private View secondPage;
	private View thirdPage;
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private ImageButton startButton;
	private ArrayList<View> pageViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		firstPage = layoutInflater.inflate(R.layout.first_page, null);
		secondPage = layoutInflater.inflate(R.layout.second_page, null);
		thirdPage = layoutInflater.inflate(R.layout.third_page, null);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// The adapter holds this same list, so pages added after setAdapter appear once
		// notifyDataSetChanged runs.
		pageViews = new ArrayList<View>();  
        pagerAdapter = new ViewPagerAdapter(pageViews);  
        
        // The button lives in the third page's own view, so it is looked up there and not in the
        // activity layout.
        startButton = (ImageButton) thirdPage.findViewById(R.id.ib_start);    
          
        
		viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
		pageViews.add(firstPage);  
        pageViews.add(secondPage);  
        pageViews.add(thirdPage);
        pagerAdapter.notifyDataSetChanged();  
        startButton.setOnClickListener(new GuideStartClickListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page before the activity pause, the reverse of the start order in onResume.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/** The start button of the last page: on to the main screen, and the guide closes. */
	static class GuideStartClickListener implements View.OnClickListener {
		private final GuideActivity activity;

		GuideStartClickListener(GuideActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.startActivity(new Intent(activity, NewMainActivity.class));
			// finish removes the guide, so Back from the main screen does not return here.
			activity.finish();
		}
	}
}

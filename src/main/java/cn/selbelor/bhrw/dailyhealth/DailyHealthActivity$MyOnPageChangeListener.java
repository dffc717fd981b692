package cn.selbelor.bhrw.dailyhealth;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.Toast;

import java.util.Date;

/**
 * ViewPager滑动事件处理类
 */
public class DailyHealthActivity$MyOnPageChangeListener implements OnPageChangeListener {

	final DailyHealthActivity activity;
	public DailyHealthActivity$MyOnPageChangeListener(DailyHealthActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// position indexes the adapter's own sorted list, not the activity's list.
		com.a.a.e msg = activity.pagerAdapter.getMessages().get(position);
		
		// 更新标题栏
		Date date = new Date();
		date.setTime(1000L * msg.f("send_time"));
		activity.updateHeader(date);
		
		// 当前Item前一天数据不存在时，请求数据
		if (!activity.isPreviousDay(position - 1, date)) {
			Date nDate = new Date(date.getTime() - 1000*60*60*24);
			// 请求前一天的数据
			activity.fetchMessages(nDate);
		}
		
		// 当前Item后一天数据不存在时，请求数据
		if (!activity.isNextDay(position + 1, date)) {
			// The comparison with today is at day precision, through the title format.
			if (!activity.titleDateFormat.format(new Date()).equals(activity.titleDateFormat.format(date))) { // 当天不用请求后一天的数据
				// 请求后一天的数据
				Date nDate = new Date(date.getTime() + 1000*60*60*24);
				activity.fetchMessages(nDate);
			} else {
				Toast.makeText(activity.context, "已经是当天了！！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}

/*
 * ListView whose header stretches as the user drags down and springs back on release. The part
 * that stretches is the view with id activity_set_datalist_item inside the view given to
 * addHeaderView. dispatchTouchEvent records the starting geometry on down, and on move it resizes
 * the header through PullTracker, up to 200 px past its bottom. On up it starts a 200 ms Scroller
 * run back to the starting height, which computeScroll then lays out frame by frame. Touches pass
 * through untouched while that animation runs or when no header was added. A release inside the
 * ready zone shows the progress bar.
 */
package cn.selbelor.bhrw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.selbelor.bhrw.R;

/**
 * 自定义ListView的弹性拉动的ListView
 */
public class MyHeaderListview extends ListView {
	/**
	 * Set on each move when the pulled bottom lies in the ready zone; it is read and cleared on
	 * up.
	 */
	private boolean readyToRefresh;
	private boolean refreshEnabled = true;
	/**
	 * While true, the up branch skips showing the progress bar again.
	 */
	private boolean refreshing;
	private Scroller scroller;
	View headerView;
	private View headerContainer;
	private XListViewListener refreshListener;
	private ProgressBar progressBar;

	public MyHeaderListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * 设置HeaderView
	 */
	@Override
	public void addHeaderView(View v) {
		// Only the most recently added header is tracked for stretching.
		headerContainer = v;
		super.addHeaderView(headerContainer);
	}
	
	PullTracker pullTracker;
	boolean releasing;
	int headerLeft;
	int headerBottom;
	int viewWidth;
	int viewHeight;
	int headerHeight;
	float downX;
	float downY;
	/**
	 * 松手后回弹时更新header的位置和高度
	 */
	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs, and each frame lays the header
		// out with its bottom at the current Y. Once released, if the animation has finished or Y
		// has passed 200, the layout params are set to that height so the next layout pass keeps
		// it.
		if (scroller.computeScrollOffset()) {// 计算偏移量
			int finalX = scroller.getCurrX();
			int finalY = scroller.getCurrY();
			headerView.layout(0, 0, finalX + headerView.getWidth(), finalY);
			invalidate();
			if (releasing && (scroller.isFinished() || //
					(finalY > 200))) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(headerView.getWidth(),finalY);
				headerView.setLayoutParams(lp);// 改变布局大小
			} 
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		int action = ev.getAction();
		// Both early branches hand the event to the list unchanged.
		if (!scroller.isFinished()) {// 正在滚动
			return super.dispatchTouchEvent(ev);
		} else if (headerContainer == null) {// 无header，根本不需要下拉刷新
			return super.dispatchTouchEvent(ev);
		}else{
			// The stretchable view and the progress bar are looked up again on every event; the
			// progress bar is searched for inside the list itself.
			headerView = headerContainer.findViewById(R.id.activity_set_datalist_item);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);
		}
		// A negative top means the header is partly scrolled off, and the move branch then ignores
		// the drag.
		int headerTop = headerContainer.getTop();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			headerLeft = headerView.getLeft();
			headerBottom = headerView.getBottom();
			viewWidth = getWidth();
			viewHeight = getHeight();
			headerHeight = headerView.getHeight();
			downX = x;
			downY = y;
			// 获得列表位置
			pullTracker = new PullTracker(this, headerView.getLeft(), 
					headerView.getBottom(),
					headerView.getLeft(), headerView.getBottom() + 200);
			break;
		case MotionEvent.ACTION_UP:
			releasing = true;
			// The animation moves from (left, bottom) by (-left, headerHeight - bottom) over 200
			// ms, ending at the height recorded on down. For example, a height of 150 with the
			// bottom now at 300 gives dy = -150.
			scroller.startScroll(headerView.getLeft(), 
					headerView.getBottom(), 
					0 - headerView.getLeft(), 
					headerHeight - headerView.getBottom(),
					200);
			if(readyToRefresh && ! refreshing){
				refreshing = true;
				if(refreshEnabled){
					Log.e("refresh", "刷新");
					if (progressBar != null){
						progressBar.setVisibility(View.VISIBLE);
					}
				}
				readyToRefresh = false;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// header未显示或未到顶时不处理
			if (! headerContainer.isShown() || headerTop < 0) {
				break;
			}
			// 根据下拉距离计算header高度
			if (pullTracker != null) {
				// For example, with headerBottom 150, an 80 px drag gives 230, which is ready once
				// it is at least 200 and within 200 px of the container's bottom. A 300 px drag
				// clamps to 350.
				int offset = pullTracker.computeOffset(y-downY);
				readyToRefresh = offset >= headerBottom + 50 && 
						offset <= headerContainer.getBottom() + 200;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(headerView.getWidth(), 
						offset);
				headerView.setLayoutParams(lp);// 改变布局大小
			}
			// Cleared during a move so that computeScroll does not fix the height while the finger
			// is still down.
			releasing = false;
			break;
		}
		
		// The event always reaches the ListView afterwards, so normal scrolling and item clicks
		// keep working.
		return super.dispatchTouchEvent(ev);
	}

	/** Maps a pull distance to the header's bottom, kept between where it started and maxBottom. */
	static class PullTracker {
		private final int startBottom;
		private final int maxBottom;

		PullTracker(MyHeaderListview list, int startX, int startBottom, int endX, int maxBottom) {
			this.startBottom = startBottom;
			this.maxBottom = maxBottom;
		}

		int computeOffset(float dy) {
			// Clamps to the range [startBottom, maxBottom]. For example, with a start of 150 and a
			// max of 350, dy -40 gives 150, dy 100 gives 250 and dy 500 gives 350.
			return Math.max(startBottom, Math.min(maxBottom, startBottom + (int) dy));
		}
	}
}

/*
 * The vertical counterpart of ObservableHorizontalScrollView: scheduleScrollCheck starts
 * VerticalScrollChecker. The checker samples getScrollY every delayMillis and tells the listener
 * once two samples match.
 */
package cn.selbelor.bhrw.register;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	// 滚动状态监听器
	OnVerticalScrollListener listener;
	int lastScrollY; // 上次滚动的ScrollY距离
	int delayMillis=100;
	Runnable scrollChecker; // 滚动状态检测器

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The checker is created only in this constructor.
		scrollChecker=new VerticalScrollChecker(this);
	}
	
	/**
	 * 作用：调度一次滚动状态检测
	 */
	public final void scheduleScrollCheck(){
		lastScrollY = getScrollY();
		// Another call while a check is pending posts a further run of the same checker, each
		// polling until it sees no movement.
		postDelayed(scrollChecker,delayMillis);
	}
	/**
	 * 作用：设置滚动状态监听器
	 * @param listener
	 */
	public final void setScrollListener(OnVerticalScrollListener listener){
		this.listener = listener;
	}
	
	
	
	/** Told when the view has stopped scrolling. */
	interface OnVerticalScrollListener {
		void onScrollStopped(ObservableScrollView view);
	}

	/** Runs until two looks delayMillis apart see the same position. */
	static class VerticalScrollChecker implements Runnable {
		final ObservableScrollView view;

		VerticalScrollChecker(ObservableScrollView view) {
			this.view = view;
		}

		public void run() {
			// e.g. with lastScrollY at 0 and 400 now, 400 is recorded and checked again after 100
			// ms; if it is unchanged, the listener is called once and polling stops.
			if (view.getScrollY() == view.lastScrollY) {
				if (view.listener != null)
					view.listener.onScrollStopped(view);
			} else {
				view.lastScrollY = view.getScrollY();
				view.postDelayed(this, view.delayMillis);
			}
		}
	}
}

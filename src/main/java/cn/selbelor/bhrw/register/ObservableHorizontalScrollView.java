/*
 * A HorizontalScrollView that can report when scrolling has come to rest. A caller invokes
 * scheduleScrollCheck, and HorizontalScrollChecker then samples getScrollX every delayMillis until
 * two samples match. At that point the registered listener is told.
 */
package cn.selbelor.bhrw.register;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
	int delayMillis = 100;
	int lastScrollX; // 上次滚动的ScrollX距离
	OnHorizontalScrollListener listener; // 滚动状态监听器
	Runnable scrollChecker; // 滚动状态检测器

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The checker is created only in this constructor.
		scrollChecker = new HorizontalScrollChecker(this);
	}

	/**
	 * 作用：调度一次滚动状态检测
	 */
	public final void scheduleScrollCheck() {
		lastScrollX = getScrollX();
		// Calling again while a check is pending posts a further run of the same checker, and each
		// run keeps polling until it sees no movement.
		postDelayed(scrollChecker, delayMillis);
	}

	/**
	 * 作用：设置滚动状态监听器
	 * 
	 * @param listener
	 */
	public final void setScrollListener(OnHorizontalScrollListener listener) {
		this.listener = listener;
	}

	/** Told when the view has stopped scrolling. */
	interface OnHorizontalScrollListener {
		void onScrollStopped(ObservableHorizontalScrollView view);
	}

	/** Runs until two looks delayMillis apart see the same position. */
	static class HorizontalScrollChecker implements Runnable {
		final ObservableHorizontalScrollView view;

		HorizontalScrollChecker(ObservableHorizontalScrollView view) {
			this.view = view;
		}

		public void run() {
			// e.g. with lastScrollX at 0 and 250 now, 250 is recorded and checked again in 100 ms;
			// if it is still 250, the listener is called once and polling ends. With no listener,
			// polling still ends, silently.
			if (view.getScrollX() == view.lastScrollX) {
				if (view.listener != null)
					view.listener.onScrollStopped(view);
			} else {
				view.lastScrollX = view.getScrollX();
				view.postDelayed(this, view.delayMillis);
			}
		}
	}
}

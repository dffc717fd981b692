package cn.selbelor.bhrw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;

/**
 * ListView with pull-to-refresh and load-more. It adds exactly one header of its own (the refresh
 * header, which grows while the list is pulled down at its top) and one footer (the load-more
 * row); neither is selectable, so item positions count the header as 1.
 */
public class XListView extends ListView {
	private static final float PULL_RATIO = 1.8f;

	private final TextView headerText;
	private final TextView footerText;
	private final LinearLayout footer;
	private final int refreshHeight;
	private XListViewListener listener;
	private boolean refreshEnabled = true;
	private boolean loadEnabled;
	private boolean refreshing;
	private boolean loading;
	private boolean footerAdded;
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText(R.string.xlistview_header_hint_normal);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
		footerText.setText(R.string.xlistview_footer_hint_normal);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable)
			setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		loading = false;
		footerText.setText(R.string.xlistview_footer_hint_normal);
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public boolean isPullRefreshing() {
		return refreshing;
	}

	public boolean isPullLoading() {
		return loading;
	}

	/** Ends a refresh: the header folds away. */
	public void stopRefresh() {
		refreshing = false;
		headerText.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/** Ends a page load: the footer offers more again. */
	public void stopLoadMore() {
		loading = false;
		footerText.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = Math.max(0, height);
		headerText.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (!loadEnabled || loading || refreshing)
			return;
		loading = true;
		footerText.setText(R.string.xlistview_footer_hint_loading);
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0)
				lastY = ev.getRawY();
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				headerText.setText(getHeaderHeight() >= refreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				setSelection(0);
			} else if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		default:
			lastY = -1;
			if (refreshEnabled && !refreshing && getHeaderHeight() >= refreshHeight) {
				refreshing = true;
				headerText.setText(R.string.xlistview_header_hint_loading);
				setHeaderHeight(refreshHeight);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

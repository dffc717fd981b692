/*
 * ExpandableListView that always measures itself at its full content height. Inside a scrolling
 * parent this shows every group and child instead of the list scrolling on its own.
 */
package cn.selbelor.bhrw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 多级列表高度问题
 */
public class MyExpandListView extends ExpandableListView {

	public MyExpandListView(Context context) {
		super(context);

	}

	public MyExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits, because
		// its top two bits hold the mode. AT_MOST with this size lets the list report its whole
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}

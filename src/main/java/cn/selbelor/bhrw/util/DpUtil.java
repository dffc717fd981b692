package cn.selbelor.bhrw.util;

import android.content.Context;

public class DpUtil {

	/** Device-independent pixels to pixels of this screen, rounded. */
	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

package cn.selbelor.bhrw.healthexam;

import android.content.Context;

import cn.selbelor.bhrw.R;

/** Names of the kinds of check report (CheckInfo.checkType indexes R.array.check_types). */
public class CheckTypeHelper {
	/** The name of the type; "" for null or an unknown type. */
	public static String getCheckTypeName(Context context, Integer checkType) {
		String[] names = context.getResources().getStringArray(R.array.check_types);
		return checkType == null || checkType < 0 || checkType >= names.length ? "" : names[checkType];
	}
}

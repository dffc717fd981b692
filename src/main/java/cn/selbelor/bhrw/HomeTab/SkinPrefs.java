package cn.selbelor.bhrw.HomeTab;

import android.content.Context;

import cn.selbelor.bhrw.R;

/**
 * The skin of the index tab's header, as the skin screen's result is saved: preferences "skin",
 * key "skin_id" (a drawable id), skin0 until one is chosen.
 */
public class SkinPrefs {

	public static int getSkinResId(Context context) {
		return context.getSharedPreferences("skin", Context.MODE_PRIVATE).getInt("skin_id", R.drawable.skin0);
	}
}

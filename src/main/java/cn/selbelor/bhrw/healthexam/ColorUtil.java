package cn.selbelor.bhrw.healthexam;

import cn.selbelor.bhrw.R;

/** Colours of the levels, the level words, and the icons of the measures. */
public class ColorUtil {
	/** The words of levels 0, 1 and 2. */
	static final String[] LEVEL_LABELS = { "正常", "注意", "高危" };

	/** One icon a measure, indexed by the measure code 0 to 11 (see HealthTreeFragment.startMeasureActivity). */
	public static final int[] coloredImages = { R.drawable.icon_bloodpressure, R.drawable.icon_glucose,
			R.drawable.icon_fluid, R.drawable.icon_temperature, R.drawable.icon_creatinine,
			R.drawable.icon_sedimentation, R.drawable.icon_c3, R.drawable.icon_c4, R.drawable.icon_ana,
			R.drawable.icon_titre, R.drawable.icon_dsdna, R.drawable.icon_urineprotein };

	/** The HTML colour of a level: green for 0 (and below), orange for 1, red from 2 on. */
	public static String getColor(int level) {
		return level <= 0 ? "#4caf50" : level == 1 ? "#ff9800" : "#f44336";
	}
}

package cn.selbelor.bhrw.healthexam;

/**
 * Level of a blood glucose reading in mmol/L: 0 normal, 1 attention, 2 high risk. Fasting (limosis)
 * readings from 6.1 and after-meal readings from 7.8 need attention, and from 7.0 and 11.1 they are
 * high risk (the usual diabetes cut-offs); a reading below 3.9 (low glucose) needs attention too.
 */
public class GlucoseLevel {
	public static int getLevel(float value, boolean limosis) {
		if (value < 3.9f)
			return 1;
		if (limosis)
			return value < 6.1f ? 0 : value < 7.0f ? 1 : 2;
		return value < 7.8f ? 0 : value < 11.1f ? 1 : 2;
	}

	public static String getLabel(float value, boolean limosis) {
		return ColorUtil.LEVEL_LABELS[getLevel(value, limosis)];
	}
}

package cn.selbelor.bhrw.healthexam;

/**
 * Level of complement C3 in mg/L: 0 normal (900 to 1800, the screen's chart range), 1 attention
 * (600 to 900, or above 1800), 2 high risk (below 600, strong consumption).
 */
public class Complementc3Level {
	public static int getLevel(float value) {
		if (value < 600f)
			return 2;
		return value < 900f || value > 1800f ? 1 : 0;
	}

	public static String getLabel(float value) {
		return ColorUtil.LEVEL_LABELS[getLevel(value)];
	}
}

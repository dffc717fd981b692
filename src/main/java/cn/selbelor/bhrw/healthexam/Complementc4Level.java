package cn.selbelor.bhrw.healthexam;

/**
 * Level of complement C4 in mg/L: 0 normal (100 to 400, the screen's chart range), 1 attention (50
 * to 100, or above 400), 2 high risk (below 50).
 */
public class Complementc4Level {
	public static int getLevel(float value) {
		if (value < 50f)
			return 2;
		return value < 100f || value > 400f ? 1 : 0;
	}

	public static String getLabel(float value) {
		return ColorUtil.LEVEL_LABELS[getLevel(value)];
	}
}

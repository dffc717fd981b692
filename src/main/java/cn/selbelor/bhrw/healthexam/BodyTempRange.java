package cn.selbelor.bhrw.healthexam;

/**
 * Range of a body temperature in °C: 0 normal (36.0 to 37.5), 1 high (above 37.5), 2 low (below
 * 36.0).
 */
public class BodyTempRange {
	private static final String[] LABELS = { "正常", "偏高", "偏低" };

	public static int getLevel(float value) {
		return value < 36.0f ? 2 : value > 37.5f ? 1 : 0;
	}

	public static String getLabel(float value) {
		return LABELS[getLevel(value)];
	}
}

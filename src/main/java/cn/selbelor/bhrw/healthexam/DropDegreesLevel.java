package cn.selbelor.bhrw.healthexam;

/**
 * Level of an antibody titre, given as the denominator of 1:n: 0 normal (below 1:80), 1 attention
 * (below 1:320), 2 high risk (1:320 and above).
 */
public class DropDegreesLevel {
	public static int getLevel(int value) {
		return value < 80 ? 0 : value < 320 ? 1 : 2;
	}

	public static String getLabel(float value) {
		return ColorUtil.LEVEL_LABELS[getLevel((int) value)];
	}
}

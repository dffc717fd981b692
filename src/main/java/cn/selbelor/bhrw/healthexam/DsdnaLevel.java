package cn.selbelor.bhrw.healthexam;

/**
 * Level of anti-dsDNA antibodies in IU/mL: 0 normal (below 100), 1 attention (100 to 200), 2 high
 * risk (above 200).
 */
public class DsdnaLevel {
	public static int getLevel(float value) {
		return value < 100f ? 0 : value <= 200f ? 1 : 2;
	}

	public static String getLabel(float value) {
		return ColorUtil.LEVEL_LABELS[getLevel(value)];
	}
}

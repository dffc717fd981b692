package cn.selbelor.bhrw.healthexam;

/**
 * Level of the erythrocyte sedimentation rate in mm/h: 0 normal (up to 20), 1 attention (up to
 * 50), 2 high risk (above 50).
 */
public class BloodsedimentationRange {
	public static int getLevel(float value) {
		return value <= 20f ? 0 : value <= 50f ? 1 : 2;
	}

	public static String getLabel(float value) {
		return ColorUtil.LEVEL_LABELS[getLevel(value)];
	}
}

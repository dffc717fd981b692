package cn.selbelor.bhrw.healthexam;

/**
 * Level of a blood pressure reading in mmHg: 0 normal, 1 attention (above 120/80, or below 90/60),
 * 2 high risk (140/90 and above, the usual hypertension cut-off).
 */
public class BloodPressureLevel {
	public static int getLevel(int sbp, int dbp) {
		if (sbp >= 140 || dbp >= 90)
			return 2;
		if (sbp > 120 || dbp > 80 || sbp < 90 || dbp < 60)
			return 1;
		return 0;
	}

	public static String getLabel(int sbp, int dbp) {
		return ColorUtil.LEVEL_LABELS[getLevel(sbp, dbp)];
	}
}

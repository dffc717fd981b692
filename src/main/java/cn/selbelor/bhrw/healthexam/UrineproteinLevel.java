package cn.selbelor.bhrw.healthexam;

/**
 * Grade of urine protein in g/L, as the dipstick signs: 0 "-" (below 0.1), 1 "±" (below 0.2),
 * 2 "+" (below 1.0), 3 "++" (below 2.0), 4 "+++" (below 4.0), 5 "++++".
 */
public class UrineproteinLevel {
	private static final String[] SIGNS = { "-", "±", "+", "++", "+++", "++++" };
	private static final float[] LIMITS = { 0.1f, 0.2f, 1.0f, 2.0f, 4.0f };

	public static int getLevel(float value) {
		int level = 0;
		while (level < LIMITS.length && value >= LIMITS[level])
			level++;
		return level;
	}

	public static String getLabel(float value) {
		return SIGNS[getLevel(value)];
	}
}

package cn.selbelor.bhrw.healthexam;

/**
 * Level of serum creatinine in µmol/L: 0 normal (up to 106, the usual upper limit), 1 attention
 * (up to 177, reduced kidney function), 2 high risk (178 and above, kidney failure stages).
 */
public class CreatinineLevel {
	public static int getLevel(float value) {
		return value <= 106f ? 0 : value < 178f ? 1 : 2;
	}

	public static String getLabel(float value) {
		return ColorUtil.LEVEL_LABELS[getLevel(value)];
	}
}

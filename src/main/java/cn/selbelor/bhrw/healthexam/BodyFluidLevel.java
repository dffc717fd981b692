package cn.selbelor.bhrw.healthexam;

/** Kind of a body fluid record: 0 intake (a positive in value), 1 output. */
public class BodyFluidLevel {
	public static int getLevel(int inValue, int outValue) {
		return inValue > 0 ? 0 : 1;
	}
}

package cn.selbelor.bhrw.healthexam;

/** Result of an antinuclear antibody test: 0 negative, any other value positive. */
public class AnaRange {
	public static String getLabel(int value) {
		return value == 0 ? "阴性" : "阳性";
	}
}

package cn.selbelor.bhrw.self.bean;

/**
 * One medicine of a hospital entry of the user's health record (key medicine_name).
 */
public class Medicine {
	private String medicine_name;
	public String getMedicine_name() {
		return medicine_name;
	}
	public void setMedicine_name(String medicine_name) {
		this.medicine_name = medicine_name;
	}
}

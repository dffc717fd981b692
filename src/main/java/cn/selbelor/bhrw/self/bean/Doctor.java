/*
 * Plain data holder for one record with thirteen fields, each with a getter and setter; it does no
 * validation or conversion, so every value is stored and returned as given.
 */
package cn.selbelor.bhrw.self.bean;

public class Doctor {
	private String attention_id;
	private String doctor_id;
	private String user_id;
	private String city_id;
	private String hospital_name;
	private String medicineString;
	/**
	 * The only non-String field; as a primitive long it reads 0 rather than null when never set.
	 */
	private long ctime;
	private String zuzhi;
	public String getAttention_id() {
		return attention_id;
	}
	public void setAttention_id(String attention_id) {
		this.attention_id = attention_id;
	}
	public String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	public String getMedicineString() {
		return medicineString;
	}
	public void setMedicineString(String medicineString) {
		this.medicineString = medicineString;
	}
	public long getCtime() {
		return ctime;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public String getZuzhi() {
		return zuzhi;
	}
	public void setZuzhi(String zuzhi) {
		this.zuzhi = zuzhi;
	}
	public String getHospital_id() {
		return hospital_id;
	}
	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}
	public String getKeshi_id() {
		return keshi_id;
	}
	public void setKeshi_id(String keshi_id) {
		this.keshi_id = keshi_id;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getKeshi_name() {
		return keshi_name;
	}
	public void setKeshi_name(String keshi_name) {
		this.keshi_name = keshi_name;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	/**
	 * These five fields are declared after the accessors that use them, which Java allows for
	 * fields.
	 */
	private String hospital_id;
	private String keshi_id;
	private String doctor_name;
	private String keshi_name;
	private String group_id;
}

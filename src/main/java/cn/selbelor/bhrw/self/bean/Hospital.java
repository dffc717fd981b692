/*
 * Serializable data holder for a hospital and its weiba entry, with a getter and setter per field
 * and no logic. SickDialog reads oweiba_id to choose which entries become rows, and reads
 * weiba_name and weiba_id to label rows and record the selection. Every field is a String,
 * including the count-like ones.
 */
package cn.selbelor.bhrw.self.bean;

import java.io.Serializable;

public class Hospital implements Serializable{

	/**
	 * An explicit version id, so Java serialization does not derive one from the class structure.
	 */
	private static final long serialVersionUID = 1L;
	private String follower_count;
	private String thread_count;
	/**
	 * SickDialog calls equals on this value, so leaving it null makes that call throw.
	 */
	private String oweiba_id;
	private String wid;
	/**
	 * Capitalised field sharing the class's name; setHospital assigns it without this because the
	 * parameter differs in case.
	 */
	private String Hospital;
	private String hospital_id;
	private String hospital_name;
	private String check_time;
	private String city_id;
	private String weiba_id;
	private String weiba_name;
	private String wname;
	private String onlinenum;
	private String logo;
	private String num;
	public String getCheck_time() {
		return check_time;
	}
	public String getCity_id() {
		return city_id;
	}
	public String getFollower_count() {
		return follower_count;
	}
	public String getHospital() {
		return Hospital;
	}
	public String getHospital_id() {
		return hospital_id;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public String getLogo() {
		return logo;
	}
	public String getNum() {
		return num;
	}
	public String getOnlinenum() {
		return onlinenum;
	}
	public String getOweiba_id() {
		return oweiba_id;
	}
	public String getThread_count() {
		return thread_count;
	}
	public String getWeiba_id() {
		return weiba_id;
	}
	public String getWeiba_name() {
		return weiba_name;
	}
	public String getWid() {
		return wid;
	}
	public String getWname() {
		return wname;
	}
	public void setCheck_time(String check_time) {
		this.check_time = check_time;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public void setFollower_count(String follower_count) {
		this.follower_count = follower_count;
	}
	public void setHospital(String hospital) {
		Hospital = hospital;
	}
	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setOnlinenum(String onlinenum) {
		this.onlinenum = onlinenum;
	}
	public void setOweiba_id(String oweiba_id) {
		this.oweiba_id = oweiba_id;
	}
	public void setThread_count(String thread_count) {
		this.thread_count = thread_count;
	}
	public void setWeiba_id(String weiba_id) {
		this.weiba_id = weiba_id;
	}
	public void setWeiba_name(String weiba_name) {
		this.weiba_name = weiba_name;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
	public void setWname(String wname) {
		this.wname = wname;
	}
}

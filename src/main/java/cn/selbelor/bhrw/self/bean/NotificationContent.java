/*
 * Plain data holder with five String fields, each behind a getter and setter that store and return
 * values unchanged.
 */
package cn.selbelor.bhrw.self.bean;

public class NotificationContent {
	private String weiba_name;
	private String uid;
	/**
	 * A String id, so ids must be compared with equals, not ==.
	 */
	private String post_id;
	private String con;
	private String avatar;
	public String getAvatar() {
		return avatar;
	}
	public String getCon() {
		return con;
	}
	public String getPost_id() {
		return post_id;
	}
	public String getUid() {
		return uid;
	}
	public String getWeiba_name() {
		return weiba_name;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCon(String con) {
		this.con = con;
	}
	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setWeiba_name(String weiba_name) {
		this.weiba_name = weiba_name;
	}
	
}

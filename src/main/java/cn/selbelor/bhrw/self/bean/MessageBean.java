/*
 * Plain data holder for one message summary, with a getter and setter for each of its eight String
 * fields and no logic; values such as num and online are stored and returned unchanged as text.
 */
package cn.selbelor.bhrw.self.bean;

public class MessageBean {
	private String uid;
	private String name;
	private String avatar;
	private String msg;
	private String siteuid;
	/**
	 * Held as a String, so any time arithmetic needs parsing by the caller.
	 */
	private String lasttimes;
	private String online;
	private String num;
	public String getAvatar() {
		return avatar;
	}
	public String getLasttimes() {
		return lasttimes;
	}
	public String getMsg() {
		return msg;
	}
	public String getName() {
		return name;
	}
	public String getNum() {
		return num;
	}
	public String getOnline() {
		return online;
	}
	public String getSiteuid() {
		return siteuid;
	}
	public String getUid() {
		return uid;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setLasttimes(String lasttimes) {
		this.lasttimes = lasttimes;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setOnline(String online) {
		this.online = online;
	}
	public void setSiteuid(String siteuid) {
		this.siteuid = siteuid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
}

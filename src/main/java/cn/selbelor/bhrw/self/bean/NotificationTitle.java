/*
 * Plain data holder for one notification entry with thirteen String fields, each behind a getter
 * and setter; it does no parsing or validation.
 */
package cn.selbelor.bhrw.self.bean;

public class NotificationTitle {
	private String id;
	private String appname;
	private String node;
	private String fromuserid;
	private String uid;
	/**
	 * Stored as text, unlike Doctor.ctime, which is a long, so values copied between the two need
	 * conversion.
	 */
	private String ctime;
	private String title;
	private String post_id;
	/**
	 * is_read and reply_count are Strings that callers must parse before numeric or boolean use,
	 * and an unset value stays null.
	 */
	private String is_read;
	private String reply_count;
	private String weiba_id;
	private String username;
	private String userimg;
	public String getAppname() {
		return appname;
	}
	public String getCtime() {
		return ctime;
	}
	public String getFromuserid() {
		return fromuserid;
	}
	public String getId() {
		return id;
	}
	public String getIs_read() {
		return is_read;
	}
	public String getNode() {
		return node;
	}
	public String getPost_id() {
		return post_id;
	}
	public String getReply_count() {
		return reply_count;
	}
	public String getTitle() {
		return title;
	}
	public String getUid() {
		return uid;
	}
	public String getUserimg() {
		return userimg;
	}
	public String getUsername() {
		return username;
	}
	public String getWeiba_id() {
		return weiba_id;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public void setFromuserid(String fromuserid) {
		this.fromuserid = fromuserid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	public void setNode(String node) {
		this.node = node;
	}
	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}
	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setWeiba_id(String weiba_id) {
		this.weiba_id = weiba_id;
	}
	
}

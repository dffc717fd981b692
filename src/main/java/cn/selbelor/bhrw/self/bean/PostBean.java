/*
 * Plain data holder for one post with thirteen String fields and a getter and setter for each; it
 * holds values only and does no conversion.
 */
package cn.selbelor.bhrw.self.bean;

public class PostBean {
	/**
	 * Like top and digest, kept as a String whose text callers interpret.
	 */
	private String lock;
	/**
	 * Counts are Strings, so numeric sorting or arithmetic needs parsing, and unset values stay
	 * null rather than 0.
	 */
	private String read_count;
	private String title;
	private String last_reply_uid;
	private String reply_count;
	/**
	 * Times are Strings, not parsed here.
	 */
	private String post_time;
	private String post_uid;
	private String top;
	private String content;
	private String weiba_id;
	private String last_reply_time;
	/**
	 * A String id, so ids must be compared with equals.
	 */
	private String post_id;
	private String digest;
	public String getContent() {
		return content;
	}
	public String getDigest() {
		return digest;
	}
	public String getLast_reply_time() {
		return last_reply_time;
	}
	public String getLast_reply_uid() {
		return last_reply_uid;
	}
	public String getLock() {
		return lock;
	}
	public String getPost_id() {
		return post_id;
	}
	public String getPost_time() {
		return post_time;
	}
	public String getPost_uid() {
		return post_uid;
	}
	public String getRead_count() {
		return read_count;
	}
	public String getReply_count() {
		return reply_count;
	}
	public String getTitle() {
		return title;
	}
	public String getTop() {
		return top;
	}
	public String getWeiba_id() {
		return weiba_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public void setLast_reply_time(String last_reply_time) {
		this.last_reply_time = last_reply_time;
	}
	public void setLast_reply_uid(String last_reply_uid) {
		this.last_reply_uid = last_reply_uid;
	}
	public void setLock(String lock) {
		this.lock = lock;
	}
	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}
	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}
	public void setPost_uid(String post_uid) {
		this.post_uid = post_uid;
	}
	public void setRead_count(String read_count) {
		this.read_count = read_count;
	}
	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public void setWeiba_id(String weiba_id) {
		this.weiba_id = weiba_id;
	}
	
}

/*
 * Plain data holder for one message, with String sender and receiver site ids, content and time,
 * each behind a getter and setter with no checks.
 */
package cn.selbelor.bhrw.self.bean;

public class MessageItem {
	private String from_siteuid;
	private String to_siteuid;
	private String content;
	/**
	 * Kept as text, unparsed.
	 */
	private String time;
	public String getContent() {
		return content;
	}
	public String getFrom_siteuid() {
		return from_siteuid;
	}
	public String getTime() {
		return time;
	}
	public String getTo_siteuid() {
		return to_siteuid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFrom_siteuid(String from_siteuid) {
		this.from_siteuid = from_siteuid;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTo_siteuid(String to_siteuid) {
		this.to_siteuid = to_siteuid;
	}
	
}

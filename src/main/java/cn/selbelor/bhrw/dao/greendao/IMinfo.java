package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

/** 一条聊天消息：收信人在前，发信人在后 */
public class IMinfo {

	private Long id;
	private String to_siteuid;
	private String from_siteuid;
	private String content;
	private Date createDate;

	public IMinfo() {
	}

	public IMinfo(Long id) {
		this.id = id;
	}

	public IMinfo(Long id, String to_siteuid, String from_siteuid, String content, Date createDate) {
		this.id = id;
		this.to_siteuid = to_siteuid;
		this.from_siteuid = from_siteuid;
		this.content = content;
		this.createDate = createDate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTo_siteuid() {
		return to_siteuid;
	}

	public void setTo_siteuid(String to_siteuid) {
		this.to_siteuid = to_siteuid;
	}

	public String getFrom_siteuid() {
		return from_siteuid;
	}

	public void setFrom_siteuid(String from_siteuid) {
		this.from_siteuid = from_siteuid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Override
	public String toString() {
		return "IMinfo [id=" + id + ", to_siteuid=" + to_siteuid + ", from_siteuid=" + from_siteuid + ", content=" + content + ", createDate=" + createDate + "]";
	}
}

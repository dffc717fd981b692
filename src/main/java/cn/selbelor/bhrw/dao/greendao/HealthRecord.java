package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.dao.NamedEntity;

/** 健康记录 */
public class HealthRecord extends NamedEntity {

	private Long id;
	private String userId;
	private String name;
	private String content;
	private Date createDate;
	private Date updateDate;

	public HealthRecord() {
	}

	public HealthRecord(Long id) {
		this.id = id;
	}

	public HealthRecord(Long id, String userId, String name, String content, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.content = content;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Date getCreateDate() {
		return createDate;
	}

	@Override
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Override
	public Date getUpdateDate() {
		return updateDate;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public String toString() {
		return "HealthRecord [id=" + id + ", userId=" + userId + ", name=" + name + ", content=" + content + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		return (JSONObject) JSON.toJSON(this);
	}
}

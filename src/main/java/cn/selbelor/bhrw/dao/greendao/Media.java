package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.dao.BaseEntity;

/** 日记等的多媒体文件，fileName 相对于 AppDirectory.getRootPath() */
public class Media extends BaseEntity {

	private Long id;
	private String userId;
	private String fileName;
	private Date createDate;
	private Date updateDate;

	public Media() {
	}

	public Media(Long id) {
		this.id = id;
	}

	public Media(Long id, String userId, String fileName, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.fileName = fileName;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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
	public Date getExamDate() {
		return null;
	}

	@Override
	public void setExamDate(Date examDate) {
	}

	@Override
	public String toString() {
		return "Media [id=" + id + ", userId=" + userId + ", fileName=" + fileName + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		return (JSONObject) JSON.toJSON(this);
	}
}

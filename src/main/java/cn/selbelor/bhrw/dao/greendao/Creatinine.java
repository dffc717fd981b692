package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.dao.BaseEntity;

/** 血肌酐 */
public class Creatinine extends BaseEntity {

	private Long id;
	private String userId;
	private Float value;
	private Date examDate;
	private Date createDate;
	private Date updateDate;

	public Creatinine() {
	}

	public Creatinine(Long id) {
		this.id = id;
	}

	public Creatinine(Long id, String userId, Float value, Date examDate, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.value = value;
		this.examDate = examDate;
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

	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	@Override
	public Date getExamDate() {
		return examDate;
	}

	@Override
	public void setExamDate(Date examDate) {
		this.examDate = examDate;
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
		return "Creatinine [id=" + id + ", userId=" + userId + ", value=" + value + ", examDate=" + examDate + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		return (JSONObject) JSON.toJSON(this);
	}
}

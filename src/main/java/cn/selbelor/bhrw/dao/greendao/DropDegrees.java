/*
 * A plain entity holding one integer test value for a user, with exam, create and update dates;
 * every field is a nullable boxed or reference type.
 */
package cn.selbelor.bhrw.dao.greendao;

import cn.selbelor.bhrw.dao.BaseEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/** 滴定度 */
public class DropDegrees extends BaseEntity {

	private Long id;
	private String userId;
	/**
	 * Boxed, so the reading can be null rather than 0.
	 */
	private Integer value;
	private Date examDate;
	private Date createDate;
	private Date updateDate;

	public DropDegrees(Long id) {
		this.id = id;
	}

	public DropDegrees(Long id, String userId, Integer value, Date examDate, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.value = value;
		this.examDate = examDate;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public DropDegrees() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getExamDate() {
		return this.examDate;
	}

	public void setExamDate(Date examDate) {
		this.examDate = examDate;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Integer getValue() {
		return this.value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	@Override
	public JSONObject parseToJson() {
		// fastjson builds the object from the public getters, so its keys are property names such
		// as userId, value and examDate. The cast holds because a bean converts to a JSONObject.
		return (JSONObject) JSON.toJSON(this);
	}

	@Override
	public String toString() {
		return null;
	}

	
}

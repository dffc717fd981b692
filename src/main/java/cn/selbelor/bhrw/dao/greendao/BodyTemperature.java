/*
 * Plain data holder for one temperature reading of a user: a Float value, the exam date, and
 * create and update timestamps. BodyTemperatureDao builds it with the six-argument constructor or
 * the setters and reads it back through the getters. parseToJson converts it with fastjson.
 */
package cn.selbelor.bhrw.dao.greendao;

import cn.selbelor.bhrw.dao.BaseEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class BodyTemperature extends BaseEntity {

	private Long id;
	private String userId;
	/**
	 * Stored in a REAL column; a null value leaves that column NULL.
	 */
	private Float value;
	private Date examDate;
	/**
	 * Both timestamps must be non-null before saving, because the DAO binds them unconditionally
	 * into NOT NULL columns. createDate must also be unique in the table.
	 */
	private Date createDate;
	private Date updateDate;

	public BodyTemperature() {
	}

	public BodyTemperature(Long id) {
		this.id = id;
	}

	public BodyTemperature(Long id, String userId, Float value, Date examDate,
			Date createDate, Date updateDate) {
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
		// userId is left out of this text.
		return "BodyTemperature [id=" + id + ", value=" + value
				+ ", examDate=" + examDate + ", createDate=" + createDate
				+ ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		// fastjson builds the object from the public getters, so userId is included even though
		// toString omits it.
		JSONObject json = (JSONObject) JSON.toJSON(this);
		return json;

	}
	
}

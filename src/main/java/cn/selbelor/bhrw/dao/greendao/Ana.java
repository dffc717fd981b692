package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.dao.BaseEntity;

/** 抗核抗体：value 0 阴性，1 阳性 */
public class Ana extends BaseEntity {

	private Long id;
	private String userId;
	private Integer value;
	private Date examDate;
	private Date createDate;
	private Date updateDate;

	public Ana() {
	}

	public Ana(Long id) {
		this.id = id;
	}

	public Ana(Long id, String userId, Integer value, Date examDate, Date createDate, Date updateDate) {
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

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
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
		return "Ana [id=" + id + ", userId=" + userId + ", value=" + value + ", examDate=" + examDate + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		return (JSONObject) JSON.toJSON(this);
	}
}

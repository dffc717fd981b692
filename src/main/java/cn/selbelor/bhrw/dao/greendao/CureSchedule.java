package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

import android.content.Context;

import org.json.JSONException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.dao.NamedEntity;

/** 复诊提醒 */
public class CureSchedule extends NamedEntity {

	private Long id;
	private String userId;
	private String name;
	private String hospital;
	private String doctor;
	private String remark;
	private Boolean enable;
	private Date examDate;
	private Date createDate;
	private Date updateDate;

	public CureSchedule() {
	}

	public CureSchedule(Long id) {
		this.id = id;
	}

	public CureSchedule(Long id, String userId, String name, String hospital, String doctor, String remark, Boolean enable, Date examDate, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.hospital = hospital;
		this.doctor = doctor;
		this.remark = remark;
		this.enable = enable;
		this.examDate = examDate;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	/** Builds the entity from a synced row, which carries the keys of parseToJson. */
	public CureSchedule(Context context, org.json.JSONObject json) throws JSONException {
		createDate = new Date(json.getLong("createDate"));
		updateDate = new Date(json.optLong("updateDate", createDate.getTime()));
		id = json.optLong("id", createDate.getTime());
		userId = json.optString("userId", null);
		name = json.optString("name", null);
		hospital = json.optString("hospital", null);
		doctor = json.optString("doctor", null);
		remark = json.optString("remark", null);
		examDate = json.has("examDate") ? new Date(json.getLong("examDate")) : null;
		enable = !"false".equals(json.optString("enable")) && !"0".equals(json.optString("enable"));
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

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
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
		return "CureSchedule [id=" + id + ", userId=" + userId + ", name=" + name + ", hospital=" + hospital + ", doctor=" + doctor + ", remark=" + remark + ", enable=" + enable + ", examDate=" + examDate + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		return (JSONObject) JSON.toJSON(this);
	}
}

package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

import android.content.Context;

import org.json.JSONException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.dao.NamedEntity;

/** 用药提醒：从 startDate 那天起每 intervalDays 天，在 remindTimes（"08:00,20:00"）的各个时刻服药，直到 endDate（空则不止） */
public class MediReminder extends NamedEntity {

	private Long id;
	private String userId;
	private String name;
	private String mediUnit;
	private Float takeNum;
	private String remark;
	private Boolean enable;
	private Date startDate;
	private Date endDate;
	private String remindTimes;
	private Integer intervalDays;
	private Date createDate;
	private Date updateDate;

	public MediReminder() {
	}

	public MediReminder(Long id) {
		this.id = id;
	}

	public MediReminder(Long id, String userId, String name, String mediUnit, Float takeNum, String remark, Boolean enable, Date startDate, Date endDate, String remindTimes, Integer intervalDays, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.mediUnit = mediUnit;
		this.takeNum = takeNum;
		this.remark = remark;
		this.enable = enable;
		this.startDate = startDate;
		this.endDate = endDate;
		this.remindTimes = remindTimes;
		this.intervalDays = intervalDays;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	/** Builds the entity from a synced row, which carries the keys of parseToJson. */
	public MediReminder(Context context, org.json.JSONObject json) throws JSONException {
		createDate = new Date(json.getLong("createDate"));
		updateDate = new Date(json.optLong("updateDate", createDate.getTime()));
		id = json.optLong("id", createDate.getTime());
		userId = json.optString("userId", null);
		name = json.optString("name", null);
		mediUnit = json.optString("mediUnit", null);
		takeNum = json.has("takeNum") ? (float) json.getDouble("takeNum") : null;
		remark = json.optString("remark", null);
		startDate = json.has("startDate") ? new Date(json.getLong("startDate")) : null;
		endDate = json.has("endDate") ? new Date(json.getLong("endDate")) : null;
		remindTimes = json.optString("remindTimes", null);
		intervalDays = json.has("intervalDays") ? json.getInt("intervalDays") : null;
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

	public String getMediUnit() {
		return mediUnit;
	}

	public void setMediUnit(String mediUnit) {
		this.mediUnit = mediUnit;
	}

	public Float getTakeNum() {
		return takeNum;
	}

	public void setTakeNum(Float takeNum) {
		this.takeNum = takeNum;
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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getRemindTimes() {
		return remindTimes;
	}

	public void setRemindTimes(String remindTimes) {
		this.remindTimes = remindTimes;
	}

	public Integer getIntervalDays() {
		return intervalDays;
	}

	public void setIntervalDays(Integer intervalDays) {
		this.intervalDays = intervalDays;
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
		return "MediReminder [id=" + id + ", userId=" + userId + ", name=" + name + ", mediUnit=" + mediUnit + ", takeNum=" + takeNum + ", remark=" + remark + ", enable=" + enable + ", startDate=" + startDate + ", endDate=" + endDate + ", remindTimes=" + remindTimes + ", intervalDays=" + intervalDays + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		return (JSONObject) JSON.toJSON(this);
	}
}

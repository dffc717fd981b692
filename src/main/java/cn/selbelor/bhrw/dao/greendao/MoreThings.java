package cn.selbelor.bhrw.dao.greendao;

import java.util.Date;

import android.content.Context;

import org.json.JSONException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.dao.NamedEntity;

/** 备忘提醒：名称即备忘内容 */
public class MoreThings extends NamedEntity {

	private Long id;
	private String userId;
	private String remark;
	private Date notifyTime;
	private Boolean enable;
	private Date createDate;
	private Date updateDate;

	public MoreThings() {
	}

	public MoreThings(Long id) {
		this.id = id;
	}

	public MoreThings(Long id, String userId, String remark, Date notifyTime, Boolean enable, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.remark = remark;
		this.notifyTime = notifyTime;
		this.enable = enable;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	/** Builds the entity from a synced row, which carries the keys of parseToJson. */
	public MoreThings(Context context, org.json.JSONObject json) throws JSONException {
		createDate = new Date(json.getLong("createDate"));
		updateDate = new Date(json.optLong("updateDate", createDate.getTime()));
		id = json.optLong("id", createDate.getTime());
		userId = json.optString("userId", null);
		remark = json.optString("remark", null);
		notifyTime = json.has("notifyTime") ? new Date(json.getLong("notifyTime")) : null;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(Date notifyTime) {
		this.notifyTime = notifyTime;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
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
	public String getName() {
		return remark;
	}

	@Override
	public void setName(String name) {
		this.remark = name;
	}

	@Override
	public String toString() {
		return "MoreThings [id=" + id + ", userId=" + userId + ", remark=" + remark + ", notifyTime=" + notifyTime + ", enable=" + enable + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson() {
		return (JSONObject) JSON.toJSON(this);
	}
}

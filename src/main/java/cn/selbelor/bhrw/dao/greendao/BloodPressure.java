/*
 * Holds one BloodPressure record: the owner userId, integer sbp and dbp values, and exam, create
 * and update dates. BloodPressureDao stores it. It implements the BaseEntity accessors so shared
 * code can read the id and dates generically. parseToJson exposes the bean as a fastjson object.
 */
package cn.selbelor.bhrw.dao.greendao;

import cn.selbelor.bhrw.dao.BaseEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class BloodPressure extends BaseEntity {

    public BloodPressure() {
    }

    public BloodPressure(Long id) {
        this.id = id;
    }

    /**
     * Full constructor used by BloodPressureDao.readEntity; its arguments follow the table's
     * column order, and SBP and DBP are stored into the lowercase fields.
     */
    public BloodPressure(Long id, String userId, Integer SBP, Integer DBP, Date examDate, Date createDate, Date updateDate) {
        this.id = id;
        this.userId = userId;
        this.sbp = SBP;
        this.dbp = DBP;
        this.examDate = examDate;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

	private Long id;
    private String userId;
	private Integer sbp;
	private Integer dbp;
	private Date examDate;
	private Date createDate;
	private Date updateDate;


	@Override
	public Date getCreateDate() {
		return createDate;
	}

	public Integer getDbp() {
		return dbp;
	}

	@Override
	public Date getExamDate() {
		return examDate;
	}

	@Override
	public Long getId() {
		return id;
	}

	public Integer getSbp() {
		return sbp;
	}

	@Override
	public Date getUpdateDate() {
		return updateDate;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public JSONObject parseToJson() {
		// JSON.toJSON builds the object from the bean getters, so the keys follow getter names
		// such as sbp and dbp.
		return (JSONObject) JSON.toJSON(this);
	}

	@Override
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

    public void setDbp(Integer DBP) {
		this.dbp = DBP;
	}

	@Override
	public void setExamDate(Date examDate) {
		this.examDate = examDate;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

    public void setSbp(Integer SBP) {
		this.sbp = SBP;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "BloodPressure [id=" + id + ", SBP=" + sbp + ", DBP=" + dbp + ", examDate=" + examDate + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

}

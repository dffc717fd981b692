/*
 * Holds one BloodGlucose record as a plain bean: the owner userId, a limosis flag, a float value,
 * and exam, create and update dates. BloodGlucoseDao fills and persists it. The BaseEntity
 * accessors let shared code read the id and dates without knowing the concrete type. parseToJson
 * turns the bean into a fastjson object for output.
 */
package cn.selbelor.bhrw.dao.greendao;

import cn.selbelor.bhrw.dao.BaseEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class BloodGlucose extends BaseEntity {

    public BloodGlucose() {
    }

    public BloodGlucose(Long id) {
        this.id = id;
    }

    /**
     * Full constructor used by BloodGlucoseDao.readEntity; its arguments follow the table's column
     * order, from id through updateDate.
     */
    public BloodGlucose(Long id, String userId, Boolean limosis, Float value, Date examDate, Date createDate, Date updateDate) {
        this.id = id;
        this.userId = userId;
        this.limosis = limosis;
        this.value = value;
        this.examDate = examDate;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

	private Long id;
	private String userId;
	private Boolean limosis;
	private Float value;
	private Date examDate;
	private Date createDate;
	private Date updateDate;


	@Override
	public Date getCreateDate() {
		return createDate;
	}

	@Override
	public Date getExamDate() {
		return examDate;
	}

	@Override
	public Long getId() {
		return id;
	}


	public Boolean getLimosis() {
		return limosis;
	}

	@Override
	public Date getUpdateDate() {
		return updateDate;
	}

	public String getUserId() {
		return userId;
	}

	public Float getValue() {
		return value;
	}

	@Override
	public JSONObject parseToJson() {
		// JSON.toJSON builds the object from the bean getters, so limosis first arrives as a
		// boolean.
		JSONObject json = (JSONObject) JSON.toJSON(this);
		// Replaces that boolean with 1 or 0, the same encoding BloodGlucoseDao writes to the
		// LIMOSIS column; for example true becomes 1.
		if(this.getLimosis()){
			json.put("limosis", 1);
		}else{
			json.put("limosis", 0);
		}
		return json;
	}

	@Override
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Override
	public void setExamDate(Date examDate) {
		this.examDate = examDate;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setLimosis(Boolean limosis) {
		this.limosis = limosis;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "BloodGlucose [id=" + id + ", limosis=" + limosis + ", value=" + value + ", examDate=" + examDate + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}

}

/*
 * Holds one Bloodsedimentation record: the owner userId, a float value, and exam, create and
 * update dates. BloodsedimentationDao stores it. It implements the BaseEntity accessors for
 * generic id and date access. parseToJson builds a fastjson object from its getters.
 */
package cn.selbelor.bhrw.dao.greendao;

import cn.selbelor.bhrw.dao.BaseEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class Bloodsedimentation extends BaseEntity {

    public Bloodsedimentation() {

    }

    public Bloodsedimentation(Long id) {
        this.id = id;
    }

    /**
     * Full constructor used by BloodsedimentationDao.readEntity; its arguments follow the table's
     * column order, with userId before value.
     */
    public Bloodsedimentation(Long id, String userId,Float value, Date examDate, Date createDate, Date updateDate) {
        this.id = id;
        this.value = value;
        this.userId = userId;
        this.examDate = examDate;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

	private Long id;
    private String userId;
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
		// Built from the bean getters, so each key is named after a getter, such as value or
		// examDate.
		return (JSONObject) JSON.toJSON(this);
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
		return null;
	}

}

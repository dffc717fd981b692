/*
 * Plain data holder for one intake/output record of a user: an intake amount and type, an output
 * amount and type, the exam date, and create and update timestamps. BodyFluidDao fills it through
 * the nine-argument constructor or the setters when reading rows, and reads it back through the
 * getters when binding a statement. parseToJson turns it into a fastjson object built from those
 * getters.
 */
package cn.selbelor.bhrw.dao.greendao;

import cn.selbelor.bhrw.dao.BaseEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * 出入量表
 */
public class BodyFluid extends BaseEntity {

    /**
     * Primary key. It is null until the row is inserted; BodyFluidDao.updateKeyAfterInsert then
     * sets it to the SQLite row id.
     */
    private Long id;
    private String userId;
    
    /**
     * Amounts are stored in INTEGER columns. A null amount leaves its column NULL.
     */
    private Integer inValue;// 摄入量
    private String inType;// 摄入类型
    
    private Integer outValue;// 排出量
    private String outType;// 排出类型
    
    private Date examDate;
    /**
     * Both timestamps must be non-null before saving, because the DAO binds them without a null
     * check into NOT NULL columns. createDate must also be unique across the table.
     */
    private Date createDate;
    private Date updateDate;

    public BodyFluid() {
    }

    public BodyFluid(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the column order, and readEntity relies on that order when it builds an
     * entity from a cursor row.
     */
    public BodyFluid(Long id, String userId, Integer inValue, String inType, Integer outValue, String outType, Date examDate, Date createDate, Date updateDate) {
        this.id = id;
        this.userId = userId;
        this.inValue = inValue;
        this.inType = inType;
        this.outValue = outValue;
        this.outType = outType;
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

	public Integer getInValue() {
		return inValue;
	}

	public void setInValue(Integer inValue) {
		this.inValue = inValue;
	}

	public String getInType() {
		return inType;
	}

	public void setInType(String inType) {
		this.inType = inType;
	}

	public Integer getOutValue() {
		return outValue;
	}

	public void setOutValue(Integer outValue) {
		this.outValue = outValue;
	}

	public String getOutType() {
		return outType;
	}

	public void setOutType(String outType) {
		this.outType = outType;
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
		// userId is not part of this text.
		return "BodyFluid [id=" + id + ", inValue=" + inValue + ", inType="
				+ inType + ", outValue=" + outValue + ", outType=" + outType
				+ ", examDate=" + examDate + ", createDate=" + createDate
				+ ", updateDate=" + updateDate + "]";
	}

	@Override
	public JSONObject parseToJson(){
		// fastjson builds the object from the public getters, so userId appears here even though
		// toString leaves it out.
		JSONObject json  = (JSONObject) JSON.toJSON(this);
		
		return json;
    }
    

	
}

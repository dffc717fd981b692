package cn.selbelor.bhrw.dao;

import java.util.Date;

/** 主实体
 *
 */
public abstract class BaseEntity implements JsonOpera {
	
	/**
	 * Every persisted record exposes an id plus create, update and exam dates. Subclasses that
	 * keep no exam date return null for it.
	 */
	public abstract Long getId();
	
	public abstract void setId(Long id);

	/** getCreateDate 创建时间
	 * @return
	 */
	public abstract Date getCreateDate();
	
	/** setCreateDate 创建时间
	 * @param createDate
	 */
	public abstract void setCreateDate(Date createDate);

	/**getUpdateDate 更新时间
	 * @return
	 */
	public abstract Date getUpdateDate();
	
	/** setUpdateDate 更新时间
	 * @param updateDate
	 */
	public abstract void setUpdateDate(Date updateDate);
	
	public abstract Date getExamDate();
	
	public abstract void setExamDate(Date examDate);
	
	@Override
	public abstract String toString();
}

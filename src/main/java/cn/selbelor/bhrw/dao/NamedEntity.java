/*
 * Adds a name to BaseEntity; the exam date always reads as null and writes to it are ignored.
 */
package cn.selbelor.bhrw.dao;

import java.util.Date;

public abstract class NamedEntity extends BaseEntity {
	
	public abstract String getName();
	
	public abstract void setName(String name);
	
	public Date getExamDate(){
		return null;
	}

	@Override
	public void setExamDate(Date examDate) {
		//nothing
	}

}

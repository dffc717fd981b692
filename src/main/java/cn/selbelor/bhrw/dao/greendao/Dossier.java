package cn.selbelor.bhrw.dao.greendao;

import de.greenrobot.dao.DaoException;

import cn.selbelor.bhrw.dao.NamedEntity;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

/** 病历夹 */
public class Dossier extends NamedEntity {

	private Long id;
	private String userId;
	private String name;
	private Date createDate;
	private Date updateDate;

	/**
	 * Null until the first getCheckInfos call or after resetCheckInfos. Changes to this list are
	 * not persisted.
	 */
	private List<CheckInfo> checkInfos;
	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient DossierDao myDao;

	public Dossier(Long id) {
		super();
		this.id = id;
	}

	public Dossier(Long id, String userId, String name, Date createDate, Date updateDate) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public Dossier() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public String toString() {
		// Reads the checkInfos field directly, so printing never triggers a query. It shows null
		// if the list has not been loaded, and userId is not printed.
		return "Dossier [id=" + id + ", name=" + name + ", createDate=" + createDate + ", updateDate=" + updateDate
				+ ", checkInfos=" + checkInfos + "]";
	}

	/**
	 * To-many relationship, resolved on first access (and after reset). Changes
	 * to to-many relations are not persisted, make changes to the target
	 * entity.
	 */
	public synchronized List<CheckInfo> getCheckInfos() {
		// Loaded once and then cached, so later database changes are not seen until
		// resetCheckInfos. A detached entity throws here even when id is set, and a null id is
		// passed to the query as null.
		if (checkInfos == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			checkInfos = daoSession.getCheckInfoDao()._queryDossier_CheckInfos(id);
		}
		return checkInfos;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetCheckInfos() {
		checkInfos = null;
	}

	/**
	 * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session also clears myDao, so delete, refresh and update then throw.
		myDao = daoSession != null ? daoSession.getDossierDao() : null;
	}

	
	public JSONObject parseToJson() {
		JSONObject result = new JSONObject();
		// Only these four keys are added; id and checkInfos are left out.
		result.put("name", name);
		result.put("createDate", createDate);
		result.put("updateDate", updateDate);
		result.put("userId", userId);

		return result;
	}
}

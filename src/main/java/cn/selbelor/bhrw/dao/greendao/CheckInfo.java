/*
 * Entity for one check record that belongs to a dossier through dossierId. It can be built from
 * incoming sync JSON and turned back into JSON for upload. The JSON constructor resolves the
 * dossier by its creation time and falls back to checkDossierAndInit, which returns the user's
 * first dossier or inserts and uploads a default one. getDossier lazily loads and caches the
 * related Dossier through the DaoSession given to __setDaoSession. That session must be set before
 * getDossier, delete, update or refresh, and before parseToJson when no dossier is cached.
 */
package cn.selbelor.bhrw.dao.greendao;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import android.content.Context;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.dao.NamedEntity;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查信息，归属于一个病历夹
 */
public class CheckInfo extends NamedEntity {

	private Long id;
	private String userId;

	private String name;
	private String content;
	private Integer checkType;// 检查类型
	private Date examDate;

	private Date createDate;
	private Date updateDate;

	/**
	 * This is a primitive long, so it is never null and is 0 until set. getDossier compares it
	 * with dossier__resolvedKey to decide whether to reload.
	 */
	private long dossierId;

	/**
	 * Set only through __setDaoSession; while they are null the entity counts as detached.
	 */
	private transient DaoSession daoSession;
	private transient CheckInfoDao myDao;
	private Dossier dossier;
	/**
	 * Holds the dossierId the cached dossier was loaded for; null means nothing has been loaded
	 * yet.
	 */
	private Long dossier__resolvedKey;
 

	public CheckInfo() {
	}

	public CheckInfo(Long id) {
		this.id = id;
	}

	public CheckInfo(Long id, String userId, String name, String content,  Integer checkType,
			Date examDate, Date createDate, Date updateDate, long dossierId) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.content = content;
		this.checkType = checkType;
		this.examDate = examDate;
		this.createDate = createDate;
		this.updateDate = updateDate;
		this.dossierId = dossierId;
	}

	
	/**
	 * Keys are read in order. A missing or mistyped key throws JSONException, which is caught at
	 * the end, so the fields after the failing key stay unset. userId is set before the dossier
	 * lookup because that lookup needs it. It must parse as a decimal long, or Long.parseLong
	 * throws a NumberFormatException that this constructor does not catch.
	 */
	public CheckInfo(Context context, JSONObject json){
         try {
        	setContent(json.getString("content"));
 			setName(json.getString("name"));
 			setCheckType(json.getInt("checkType"));// 检查类型
 			setExamDate(new Date(json.getLong("examDate")));
 			setCreateDate(new Date(json.getLong("createDate")));
 	 		setUpdateDate(new Date(json.getLong("updateDate")));
 	 		
 	 		setUserId(json.getString("userId"));
 	 		// the dossier is referenced by its create time
 	 		Long dossierId = 1l;
 	 		// A missing dossierId keeps the value 1. Because 1 is positive, the lookup below
 	 		// searches for a dossier whose CreateDate is 1 ms and falls back to
 	 		// checkDossierAndInit when none exists.
 	 		try {
 	 			dossierId = json.getLong("dossierId");
 	 		} catch (JSONException e) {
 	 			e.printStackTrace();
 	 		}
 	 		
 	 		DaoSession session = MyApplication.getDaoSession(context);
 	 		long _dossierId = Long.parseLong(userId);
 	 		// Zero or a negative value means there is no dossier reference, so the user's existing
 	 		// or default dossier is used.
 	 		if(dossierId == null || dossierId <= 0){
 	 			Dossier userDossier = checkDossierAndInit(context, session.getDossierDao(), getUserId());
 	 			
 	 			// checkDossierAndInit returns the user's existing dossier or a newly created
 	 			// default one, and its id is used here.
 	 			setDossierId(userDossier.getId());
 	 		}else{
 	 			QueryBuilder<Dossier> queryBuilder = session.getDossierDao().queryBuilder();
 	 			// Here dossierId holds the sender's dossier creation time in milliseconds, not a
 	 			// local row id. It is matched against local CreateDate values to find the local
 	 			// id.
 	 			queryBuilder.where(DossierDao.Properties.CreateDate.eq(new Date(dossierId)));
 	 			List<Dossier> list = queryBuilder.list();
 	 			if(list!= null && list.size()>0){
 	 				// If several dossiers share that creation time, the first in query order is
 	 				// taken.
 	 				setDossierId(list.get(0).getId());
 	 			}else{
 	 				
 	 				Dossier userDossier = checkDossierAndInit(context, session.getDossierDao(), getUserId());
 	 				setDossierId(userDossier.getId());
 	 			} 
 	 			
 	 			
 	 		}

 		} catch (JSONException e) {
 			e.printStackTrace();
 		}	
	}
	
	
	/**
	 * Passing null detaches the entity, after which delete, update and refresh throw DaoException.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getCheckInfoDao() : null;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public Integer getCheckType() {
		return checkType;
	}

	public void setCheckType(Integer checkType) {
		this.checkType = checkType;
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

	public long getDossierId() {
		return dossierId;
	}

	public void setDossierId(long dossierId) {
		this.dossierId = dossierId;
	}

	@Override
    public com.alibaba.fastjson.JSONObject parseToJson(){
		// The object is built by hand rather than from the getters, so dossierId can be replaced
		// by the dossier's create date, which is the key the JSON constructor looks up by.
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		json.put("content", content);
		json.put("name", name);
		json.put("checkType", checkType);// 检查类型
		json.put("examDate", examDate);
		json.put("userId", userId);
		
		json.put("createDate", createDate);
		json.put("updateDate", updateDate);
		
		// the dossier is referenced by its create time
		if(dossier != null){
			json.put("dossierId", dossier.getCreateDate());
		}else{
			// Without a cached dossier, this loads one by dossierId through daoSession, so the
			// entity must be attached. The loaded dossier is not cached, unlike in getDossier.
			Dossier _dossier = daoSession.getDossierDao().load(Long.valueOf(dossierId));
			json.put("dossierId", _dossier.getCreateDate());
		}
		return json;
    }
	
	@Override
	public String toString() {
		return "CheckInfo [id=" + id + ", name=" + name + ", content="
				+ content + ", checkType=" + checkType + ", examDate="
				+ examDate + ", createDate=" + createDate + ", updateDate="
				+ updateDate + ", dossierId=" + dossierId + ", dossier="
				+ dossier + ", dossier__resolvedKey=" + dossier__resolvedKey
				+ "]";
	}

	/** Returns the user's first dossier, creating and uploading a default one if there is none. */
	public static Dossier checkDossierAndInit(Context context, DossierDao dao, String userId){
		// Filters dossiers by UserId. If the user has several, the first in query order wins.
		QueryBuilder<Dossier> queryBuilder = dao.queryBuilder();
		
		queryBuilder.where(DossierDao.Properties.UserId.eq(userId));
		List<Dossier> list = queryBuilder.list();
		
		Dossier dossier;
		if(list != null && list.size() != 0){
			dossier = list.get(0);
		}else{ 
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
			
			long creatTime = 0l;
			// A parse failure is turned into an unchecked RuntimeException, so callers never
			// receive a dossier built from a failed parse.
			try{
				creatTime = sf.parse("1990-01-01_00:00:00").getTime();
			}catch(ParseException e){
				e.printStackTrace();
				throw new RuntimeException("病历夹默认时间获取错误");
			}
			
			// The default dossier's id is the numeric userId, so each user's default dossier has a
			// fixed id. A non-numeric userId throws NumberFormatException.
			long id = Long.parseLong(userId);
			Calendar now  = Calendar.getInstance();
			Calendar create  = Calendar.getInstance();
			create.setTimeInMillis(creatTime);
			Date nowTime = now.getTime();
			create.getTime();
			
			// Both the create and update dates are the current time. That create date is what
			// CheckInfo JSON later sends as dossierId.
			dossier = new Dossier(id, userId, "默认病历夹", nowTime, nowTime);
			// The dossier is inserted locally first, then handed to DataSyncService as an add
			// message of type DOSSIER.
			dao.insert(dossier);
			
			DataSyncService.uploadToService(context, SyncMessageFactory.createMessage("add", "DOSSIER", dossier));
		}
		return dossier;
	}
	
	/** To-one relationship, resolved on first access. */
    public Dossier getDossier() {
        // Reloads only when the key has changed since the last load. For example, after
        // setDossierId(5), a dossier cached for key 3 is replaced by load(5). A load that finds no
        // row caches null for that key.
        long __key = this.dossierId;
        if (dossier__resolvedKey == null || !dossier__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DossierDao targetDao = daoSession.getDossierDao();
            Dossier dossierNew = targetDao.load(__key);
            dossier = dossierNew;
            dossier__resolvedKey = __key;
        }
        return dossier;
    }
    

    public void setDossier(Dossier dossier) {
        if (dossier == null) {
            throw new DaoException("To-one property 'dossierId' has not-null constraint; cannot set to-one to null");
        }
        
        // Setting the key and the resolved key together keeps getDossier from reloading the object
        // just set.
        this.dossier = dossier;
        dossierId = dossier.getId();
        dossier__resolvedKey = dossierId;
    }

	 /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity that was never attached cannot be
        // deleted this way.
        if (myDao == null) {
        	throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
        	throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes this entity's current fields to its existing row, located by id.
        myDao.update(this);
    }
    
    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
        	throw new DaoException("Entity is detached from DAO context");
        }    
        // Overwrites this object's fields with the stored row, discarding any unsaved changes.
        myDao.refresh(this);
    }
}

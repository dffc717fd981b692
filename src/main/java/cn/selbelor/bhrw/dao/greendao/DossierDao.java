/*
 * Maps Dossier entities to the DOSSIER table and attaches each entity the base DAO hands to
 * attachEntity to this session. Dates are stored as epoch milliseconds; name, createDate and
 * updateDate are required, and createDate must be unique across rows. The base AbstractDao calls
 * bindValues to write, readEntity and readKey to read, and attachEntity so that entity methods
 * such as getCheckInfos, delete and update can work.
 */
package cn.selbelor.bhrw.dao.greendao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table "DOSSIER".
*/
public class DossierDao extends AbstractDao<Dossier, Long> {

	public static final String TABLENAME = "DOSSIER";

	/**
	 * Properties of entity Dossier.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
	    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
	    public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
	    public final static Property Name = new Property(2, String.class, "name", false, "NAME");
	    public final static Property CreateDate = new Property(3, Date.class, "createDate", false, "CREATE_DATE");
	    public final static Property UpdateDate = new Property(4, Date.class, "updateDate", false, "UPDATE_DATE");
	}

	/**
	 * Only set by the two-argument constructor. A DAO built with the one-argument form attaches
	 * entities with a null session, which leaves them detached.
	 */
	private DaoSession daoSession;

	public DossierDao(DaoConfig config) {
		super(config);
	}

	public DossierDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Because createDate is UNIQUE, two dossiers saved with the same millisecond conflict on
		// insert.
		db.execSQL("CREATE TABLE " + constraint + "'DOSSIER' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'USER_ID' TEXT," + // 1: userId
				"'NAME' TEXT NOT NULL ," + // 2: name
				"'CREATE_DATE' INTEGER NOT NULL UNIQUE ," + // 3: createDate
				"'UPDATE_DATE' INTEGER NOT NULL );"); // 4: updateDate
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'DOSSIER'";
		db.execSQL(sql);
	}

	@Override
	protected void attachEntity(Dossier entity) {
		super.attachEntity(entity);
		// After the base attach, the entity gets this DAO's session so its relation and
		// active-entity methods can reach CheckInfoDao and this DAO.
		entity.__setDaoSession(daoSession);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Dossier entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(2, userId);
		}
		// These three values are bound without null checks, matching the NOT NULL columns. A null
		// name is rejected by bindString with IllegalArgumentException, and a null date throws
		// NullPointerException at getTime().
		stmt.bindString(3, entity.getName());
		// For example, a createDate of new Date(1000) is stored as 1000 and read back by
		// readEntity as new Date(1000).
		stmt.bindLong(4, entity.getCreateDate().getTime());
		stmt.bindLong(5, entity.getUpdateDate().getTime());
	}

	@Override
	public Long getKey(Dossier entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	public Dossier readEntity(Cursor cursor, int offset) {
		// Name and the two date columns are read without isNull checks, relying on the NOT NULL
		// constraints in createTable.
		Dossier entity = new Dossier(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
				cursor.getString(offset + 2), // name
				new Date(cursor.getLong(offset + 3)), // createDate
				new Date(cursor.getLong(offset + 4)) // updateDate
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Dossier entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setName(cursor.getString(offset + 2));
		entity.setCreateDate(new Date(cursor.getLong(offset + 3)));
		entity.setUpdateDate(new Date(cursor.getLong(offset + 4)));
		
	}

	@Override
	protected Long updateKeyAfterInsert(Dossier entity, long rowId) {
		// Writes the row id from the insert into the entity so that later update, refresh or
		// delete calls find the row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** 默认名称病历夹 */
	public static final String DEFALUT_DOSSIER = "默认病历夹";
}

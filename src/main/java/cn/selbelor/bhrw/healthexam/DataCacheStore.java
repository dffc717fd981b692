package cn.selbelor.bhrw.healthexam;

import java.util.List;

import android.content.Context;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.DataCache;

/** The queue of sync messages not sent yet (table DATA_CACHE). */
public class DataCacheStore {
	public static void cacheData(Context context, String json) {
		MyApplication.getDaoSession(context).getDataCacheDao().insert(new DataCache(null, json));
	}

	public static List<DataCache> getCachedData(Context context) {
		return MyApplication.getDaoSession(context).getDataCacheDao().loadAll();
	}
}

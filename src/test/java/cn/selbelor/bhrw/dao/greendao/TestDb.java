package cn.selbelor.bhrw.dao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.selbelor.bhrw.app.MyApplication;

/** The app keeps its database for the process: each test starts it with empty tables. */
public class TestDb {
    public static DaoSession fresh(Context context) {
        SQLiteDatabase db = MyApplication.getDaoMaster(context).getDatabase();
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        DaoSession session = MyApplication.getDaoSession(context);
        session.clear();
        return session;
    }
}

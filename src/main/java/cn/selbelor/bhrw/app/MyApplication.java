/*
 * Sets up the process once at start: onCreate configures ImageLoader with a disc cache,
 * initializes ApiClient, gets the ChatManager, clears the flag and starts DataSyncService. It also
 * opens the greenDAO database "health" on first use and shares one DaoMaster and one DaoSession
 * through static fields. One boolean backs both isLoggedIn and isUpdating.
 */
package cn.selbelor.bhrw.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.selbelor.bhrw.chat.ChatManager;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.dao.greendao.DaoMaster;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.util.ApiClient;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MyApplication extends Application {

	private boolean loggedIn;
	
	ChatManager chatManager = null;
	
	public static String userToken = null;
	
	private static DaoMaster daoMaster;
	
	private static DaoSession daoSession;
	
	private static File cacheDir;
	
	/**
	 * Created on the first call; later calls ignore their context and return the same master.
	 * greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes.
	 */
	public static DaoMaster getDaoMaster(Context context) {
	    if (daoMaster == null) {
	      DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
	          "health", null);
	      daoMaster = new DaoMaster(helper.getWritableDatabase());
	    }
	    return daoMaster;
	  }
	
	/**
	 * Builds the master first when needed, then keeps one session for all callers.
	 */
	public static DaoSession getDaoSession(Context context) {
	    if (daoSession == null) {
	      if (daoMaster == null) {
	        daoMaster = getDaoMaster(context);
	      }
	      daoSession = daoMaster.newSession();
	    }
	    return daoSession;
	  }
	
	/**
	 * Null until onCreate has run.
	 */
	public static File getImageCacheDir() {
		return cacheDir;
	}
	
	public final ChatManager getChatManager() {
		return chatManager;
	}
	
	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	public final boolean isLoggedIn() {
		return loggedIn;
	}

	/** Whether an update download runs: DownloadService's binder sets the flag, its end clears it. */
	public final boolean isUpdating() {
		// Reads the same field as isLoggedIn, so setLoggedIn from any caller changes both answers.
		return loggedIn;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Context context = getApplicationContext();
		// The directory that the disc cache below stores images in.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "elscare/Cache");
		// image cache configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(
				3)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(
						new Md5FileNameGenerator()).discCacheSize(52428800)
				.discCache(new UnlimitedDiscCache(
						cacheDir)).tasksProcessingOrder(
						QueueProcessingType.LIFO).writeDebugLogs().build();
		// Must run before any use of ImageLoader.getInstance. The config uses thread priority 3,
		// keeps one size per image in memory, MD5 file names and a 52428800-byte (50 MB) disc
		// size, serves the newest request first (LIFO) and writes debug logs.
		ImageLoader.getInstance().init(config);
		ApiClient.getInstance().init(this);

		chatManager = ChatManager.getInstance(this);
		
		// The flag starts false on each process start.
		loggedIn = false;
		
		// DataSyncService starts with the process, before any activity.
		startService(new Intent(this, DataSyncService.class));
	}
	
	
}

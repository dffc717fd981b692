/*
 * Keeps the app's local health records in step with a web server from a background Android
 * service. Callers queue uploads through uploadToService and uploadDiaryPicToService, which start
 * the service with a JSON string. onStartCommand then posts entities and media files with the
 * user's cookie, or stores them in DataCacheStore when the device is offline, the user is logged
 * out or the server rejects them. Downloads run on a HandlerThread: ServiceHandler ticks every 30
 * minutes, requestUpdateFromServer first obtains a device id and then fetches changes, and
 * saveUpdate writes those changes table by table through greenDAO. Network and login broadcasts
 * flip mIsWifiOn, mIsMobileOn and getAllData, flush the cache on reconnect, and wipe all tables on
 * logout.
 */
package cn.selbelor.bhrw.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.dao.NamedEntity;
import cn.selbelor.bhrw.dao.greendao.Ana;
import cn.selbelor.bhrw.dao.greendao.AnaDao;
import cn.selbelor.bhrw.dao.greendao.BloodGlucose;
import cn.selbelor.bhrw.dao.greendao.BloodGlucoseDao;
import cn.selbelor.bhrw.dao.greendao.BloodPressure;
import cn.selbelor.bhrw.dao.greendao.BloodPressureDao;
import cn.selbelor.bhrw.dao.greendao.Bloodsedimentation;
import cn.selbelor.bhrw.dao.greendao.BloodsedimentationDao;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao;
import cn.selbelor.bhrw.dao.greendao.BodyTemperature;
import cn.selbelor.bhrw.dao.greendao.BodyTemperatureDao;
import cn.selbelor.bhrw.dao.greendao.CheckInfo;
import cn.selbelor.bhrw.dao.greendao.CheckInfoDao;
import cn.selbelor.bhrw.dao.greendao.Complementc3;
import cn.selbelor.bhrw.dao.greendao.Complementc3Dao;
import cn.selbelor.bhrw.dao.greendao.Complementc4;
import cn.selbelor.bhrw.dao.greendao.Complementc4Dao;
import cn.selbelor.bhrw.dao.greendao.Creatinine;
import cn.selbelor.bhrw.dao.greendao.CreatinineDao;
import cn.selbelor.bhrw.dao.greendao.CureSchedule;
import cn.selbelor.bhrw.dao.greendao.CureScheduleDao;
import cn.selbelor.bhrw.dao.greendao.DataCache;
import cn.selbelor.bhrw.dao.greendao.DataCacheDao;
import cn.selbelor.bhrw.dao.greendao.Dossier;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.dao.greendao.DropDegrees;
import cn.selbelor.bhrw.dao.greendao.DropDegreesDao;
import cn.selbelor.bhrw.dao.greendao.Dsdna;
import cn.selbelor.bhrw.dao.greendao.DsdnaDao;
import cn.selbelor.bhrw.dao.greendao.MediReminder;
import cn.selbelor.bhrw.dao.greendao.MediReminderDao;
import cn.selbelor.bhrw.dao.greendao.Media;
import cn.selbelor.bhrw.dao.greendao.MediaDao;
import cn.selbelor.bhrw.dao.greendao.MoreThings;
import cn.selbelor.bhrw.dao.greendao.MoreThingsDao;
import cn.selbelor.bhrw.dao.greendao.Urineprotein;
import cn.selbelor.bhrw.dao.greendao.UrineproteinDao;
import cn.selbelor.bhrw.healthexam.DataCacheStore;
import cn.selbelor.bhrw.reminder.ReminderAlarmScheduler;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service, not a bound one: onBind returns null, so every request arrives as an Intent
 * action in onStartCommand, and state lives in the fields below for as long as the system keeps
 * this instance.
 */
public class DataSyncService extends Service {

	/**
	 * Also used by ServiceHandler for its log lines.
	 */
	public static final String TAG = DataSyncService.class.getSimpleName();

	/** The server address of the one setting (ApiClient.getDomain). */
	private final String DOMAIN = ApiClient.getInstance().getDomain();
	/**
	 * Shared endpoint for both uploads (entityToServer, mediaToServer) and the check_update
	 * download. These strings are built once from DOMAIN when the instance is created, so a domain
	 * change reaches them only in a new service instance, whereas getImageStream reads the domain
	 * on every call.
	 */
	private final String URL = DOMAIN + "/index.php?app=w3g&mod=ApiData";
	private final String URL_DIARY_PIC = DOMAIN + "/index.php?app=w3g&mod=ApiBlog&act=upfile";
	private final String DEVICE_URL = DOMAIN + "/index.php?app=w3g&mod=ApiPublic&act=getDeviceCode";
	/**
	 * Name of the private SharedPreferences file holding the server-issued deviceId;
	 * requestDeviceId fills it and clearAllData blanks it.
	 */
	private static final String DEVICE_FILE_NAME = "devicefile";
	/**
	 * Positional format: argument 1 is the uid, 2 the file name and 3 the domain, matching the
	 * order getImageStream passes them, so uid 7 and file a.jpg end in uid=7&filename=a.jpg after
	 * the domain. Values are inserted as given, without URL encoding.
	 */
	private static final String IMAGE_REQUEST_URL = "%3$s/index.php?app=w3g&mod=ApiBlog&act=getfile&uid=%1$s&filename=%2$s";
	
	/**
	 * Looper of the worker HandlerThread started in onCreate; ServiceHandler runs on it, so update
	 * ticks never run on the main thread.
	 */
	private Looper mServiceLooper;
	/**
	 * Package-visible because ServiceHandler posts its follow-up ticks through this field, and it
	 * reads the two network flags below as well.
	 */
	ServiceHandler mServiceHandler;
	/**
	 * True while the last known state of that network type is connected, set in onCreate and by
	 * ACTION_NET_STATE_CHANGED. Uploads need either one on, while ServiceHandler runs ticks on
	 * Wi-Fi alone, or on mobile only when logged in.
	 */
	boolean mIsWifiOn = false;
	boolean mIsMobileOn = false;

	public static final String ACTION_UPLOAD_UPDATE = "cn.selbelor.bhrw.common.service.ACTION_UPLOAD_UPDATE";
	public static final String ACTION_DOWNLOAD_UPDATE = "cn.selbelor.bhrw.common.service.ACTION_DOWNLOAD_UPDATE";
	public static final String ACTION_NET_STATE_CHANGED = "cn.selbelor.bhrw.common.service.ACTION_NET_STATE_CHANGED";
	public static final String ACTION_UPLOAD_DIARY_PIC = "cn.selbelor.bhrw.common.service.ACTION_UPLOAD_DIARY_PIC";
	/**
	 * Extra holding the JSON payload as a string, since the object has to travel inside an Intent
	 * and is parsed again in onStartCommand.
	 */
	public static final String KEY_DATA = "json_data";
	
	private static final int ONE_MINUTE = 60000;
	/**
	 * 30 times 60000 gives 1,800,000 ms, the same interval ServiceHandler writes as a literal when
	 * it reschedules a tick.
	 */
	private static final int CHECK_TIME = 30 * ONE_MINUTE; 

	/**
	 * Must stay equal to the literal cases 1 and 2 in ServiceHandler.handleMessage, which switches
	 * on numbers rather than on these constants.
	 */
	private static final int MSG_TICKING = 1;
	private static final int MSG_REQ_UPDATE = 2;
	
	/**
	 * Set on login so that only the next check_update request asks the server for everything;
	 * requestUpdateFromServer passes it to SyncMessageFactory.buildRequest and resets it right
	 * after.
	 */
	private boolean getAllData = false;
	
	/**
	 * Nothing is queued while logged out, so data passed in then is neither sent nor cached. The
	 * service needs a type field of entity or media in this JSON to do anything with it.
	 */
	public static void uploadToService(Context context, JSONObject data) {
		if (ApiClient.getInstance().isLoggedIn()) {
			Intent intent = new Intent(context, DataSyncService.class);
			intent.setAction(ACTION_UPLOAD_UPDATE);
			intent.putExtra(KEY_DATA, data.toString());
			context.startService(intent);
		}
	}
	
	/**
	 * Unlike uploadToService, this starts the service whatever the login state, and the diary
	 * branch of onStartCommand does not check the network flags either.
	 */
	public static void uploadDiaryPicToService(Context context, JSONObject data) {
		Intent intent = new Intent(context, DataSyncService.class);
		intent.setAction(ACTION_UPLOAD_DIARY_PIC);
		intent.putExtra(KEY_DATA, data.toString());
		context.startService(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// Start up the thread running the service. Android
		// spawns a new thread so our service
		// won't lock up the UI.
		HandlerThread thread = new HandlerThread("ServiceStartArguments");
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		// Created before the network checks below because onWifiConnected and onMoblieConnected
		// post to this handler.
		mServiceHandler = new ServiceHandler(this, mServiceLooper);
		ConnectivityManager cm = (ConnectivityManager) 
				this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Seeds the flags from the network active at creation; an active network of any type other
		// than mobile or Wi-Fi leaves both flags false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable()) { // 判断当前网络是否已经连接
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				mIsMobileOn = true;
				onMoblieConnected(true);
			} else if (ConnectivityManager.TYPE_WIFI == netInfo.getType()) {
				mIsWifiOn = true;
				onWifiConnected(true);
			}
		} else {
			mIsWifiOn = false;
			mIsMobileOn = false;
		}
		// With Wi-Fi or mobile up, the connect callback above has already posted MSG_REQ_UPDATE,
		// so two 3-second ticks get queued; ServiceHandler collapses them because each tick first
		// removes the pending ones.
		mServiceHandler.sendEmptyMessage(MSG_REQ_UPDATE);
		mServiceHandler.sendEmptyMessage(111);
		Log.d(TAG, "Service created");
	}


	/**
	 * Every request arrives here as an action. With START_STICKY the system may restart a killed
	 * service with a null intent, which is why intent is checked before use; such a restart also
	 * runs onCreate and its initial update request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Service started");
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_UPLOAD_UPDATE.equals(action)) {
				// Upload update to server
				String data = intent.getStringExtra(KEY_DATA);
				if (!TextUtils.isEmpty(data)) {
					// The operators bind as (!wifi && !mobile) || !loggedIn. For example, Wi-Fi on
					// but logged out still caches, and so does logged in with both networks off.
					// Cached entries go back out through uploadCacheData when a network comes on.
					if (!mIsWifiOn && !mIsMobileOn || !isUserLogin() ) {
						Log.d(TAG, "111 Can not connect to net, cache data");
						DataCacheStore.cacheData(DataSyncService.this, data);
					} else {
						Log.d(TAG, "Net connected, sending data to server");
						try {
							// A payload with no type field throws here and is dropped with a stack
							// trace rather than cached; a type other than entity or media is
							// ignored.
							JSONObject item = new JSONObject(data);
							String type = item.getString("type");
							Log.e(TAG, "Type == " + type);
							if ("entity".equals(type)) {
								entityToServer(item);
							} else if ("media".equals(type)) {
								mediaToServer(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (ACTION_DOWNLOAD_UPDATE.equals(action)) {
				// Ignored
			} else if (ACTION_NET_STATE_CHANGED.equals(action)) {
				// Net connection is changed
				int type = intent.getIntExtra("net_type", -1); 
				// Only a real change of state calls back, so a repeated broadcast with the same
				// value neither re-posts an update nor re-uploads the cache. A net_type other than
				// mobile or Wi-Fi, including the -1 default, is ignored.
				boolean enabled = intent.getBooleanExtra("state", false);
				if (type == ConnectivityManager.TYPE_MOBILE) {
					if (enabled != mIsMobileOn) {
						mIsMobileOn = enabled;
						onMoblieConnected(enabled);
					}
				} else if (ConnectivityManager.TYPE_WIFI == type) {
					if (enabled != mIsWifiOn) {
						mIsWifiOn = enabled;
						onWifiConnected(enabled);
					}
				}
			} else if ("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION".equals(action)) {
				// 登录or注销
				Log.e(TAG, "Receive login state changed");
				// The broadcast carries no state of its own; the current login is read from
				// ApiClient. On login the next request asks for all data and a tick is posted at
				// once, skipping the 3-second delay of MSG_REQ_UPDATE. On logout every synced
				// table and the device id are wiped.
				if (ApiClient.getInstance().isLoggedIn()) {
					Log.e(TAG, "Receive login true: update date from service");
					getAllData = true;
					
					mServiceHandler.sendEmptyMessage(MSG_TICKING);
				} else {
					getAllData = false;
					Log.e(TAG, "Receive login false: update date from service");
					clearAllData();
				}
			} else if (ACTION_UPLOAD_DIARY_PIC.equals(action)) {
				String data = intent.getStringExtra(KEY_DATA);
				if (!TextUtils.isEmpty(data)) {
					diaryPicToService(data);
				}
			}
		}
		return START_STICKY;
	}


	/**
	 * A device id comes before anything else. Without one, this only calls requestDeviceId, whose
	 * success stores the id and calls back in here; that id request is sent without the network
	 * and login check below.
	 */
	final void requestUpdateFromServer() {
		SharedPreferences sharefile = getSharedPreferences(DEVICE_FILE_NAME, Context.MODE_PRIVATE);
		String deviceID = sharefile.getString("deviceId", ""); 
		if (TextUtils.isEmpty(deviceID)) {
			requestDeviceId();
		} else {
			Log.d(TAG, "requestUpdateFromServer == " + deviceID);
			if (!mIsWifiOn && !mIsMobileOn || !isUserLogin()) {
				Log.d(TAG, "requestUpdateFromServer == 未登录，或者网络情况不允许");
				return;
			}
			// getAllData is read and cleared even if the POST later fails, so a failed first
			// request after login is followed only by ordinary requests.
			JSONObject object = SyncMessageFactory.buildRequest("getall", "get_data", deviceID, getAllData);
			getAllData = false;

			AjaxParams params = new AjaxParams();
			// Form fields are action=check_update and data holding the request JSON as text; the
			// cookie header carries the logged-in session.
			params.put("action", "check_update"); 
			params.put("data", object.toString());
			
			FinalHttp client = new FinalHttp();
			client.addHeader("Cookie", getUserCookies()); 
			client.post(URL, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e(TAG, "onFailure: ---------> Server return value == " + t.toString());
				}
				
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Log.e(TAG, "onSuccess: ---------> Server return value == " + result.toString());
					JSONObject objectResult;
					try {
						objectResult = new JSONObject(result);
						int code = objectResult.getInt("code");
						// Code 1 means the data field holds a JSON object string keyed by table
						// name, which saveUpdate applies. Any other code, or a failure, changes
						// nothing locally and waits for the next tick.
						if (code == 1) {
							String msg = objectResult.getString("data");
							saveUpdate(msg);
						} else {
							Log.e(TAG, "onSuccess: ---------> Server return code value == " + code + "  没有可以更新的数据");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Posts one entity change to URL with the JSON as the data field. A network failure, or a
	 * reply code of 0, puts the same JSON back into DataCacheStore for the next reconnect.
	 */
	private void entityToServer(final JSONObject object) {
        AjaxParams params = new AjaxParams();
        params.put("data", object.toString());
        try {
			// A missing table_name or a malformed value is logged, and the post still goes ahead
			// without a file.
			String tableName = object.getString("table_name");
			if (tableName.equals("MEDIA")) {
				String value = object.getString("value");
				File file;
				// For MEDIA the value field is itself a JSON array in string form. Only the first
				// element's fileName is attached as mediaFile, and only if that file exists;
				// otherwise the JSON is sent alone.
				JSONArray array = new JSONArray(value);
				if (array.length() > 0) {
					String fileName = ((JSONObject) array.get(0)).getString("fileName");
					// Plain concatenation with no separator added: a root of /sd/app/ and a
					// fileName of p.jpg give /sd/app/p.jpg, so the slash must come from one of the
					// two parts.
					String fullFileName = AppDirectory.getRootPath() + fileName;
					file = new File(fullFileName);
					if (file.exists()) {
						try {
							params.put("mediaFile", file);
						} catch (FileNotFoundException e) {
							Log.e(TAG, "file name === " + file.getName() + " not found");
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
        
        Log.i(TAG, "Send to server data == " + object.toString() + "  url === " + URL);
        Log.i(TAG, "Send to server params == " + params.getParamString());
        FinalHttp client = new FinalHttp(); 
        client.addHeader("Cookie", getUserCookies()); 
        client.post(URL, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG, "onFailure: ---------> Server return value == " + t.toString());
				DataCacheStore.cacheData(DataSyncService.this, object.toString());
			}
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e(TAG, "onSuccess: ---------> Server return value == " + result.toString());
				JSONObject objectResult;
				try {
					objectResult = new JSONObject(result);
					int code = objectResult.getInt("code");
					String msg = objectResult.getString("msg");
					Log.e(TAG, "onSuccess: ---------> Server return code value == " + code + "  msg == " + msg);
					// Only code 0 counts as a rejection here; any other reply code is treated as
					// delivered and is not cached.
					if (code == 0) {
						DataCacheStore.cacheData(DataSyncService.this, object.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Same form as entityToServer but posted to URL_DIARY_PIC, and the string is read for its
	 * value array whatever its table_name. The reply is only logged: a failed upload is not
	 * cached, so it is never retried.
	 */
	private void diaryPicToService(final String object) {
        AjaxParams params = new AjaxParams();
        params.put("data", object);
        try {
        	File file;
			String value = new JSONObject(object).getString("value");
			JSONArray array = new JSONArray(value);
			if (array.length() > 0) {
				String fileName = ((JSONObject) array.get(0)).getString("fileName");
				String fullFileName = AppDirectory.getRootPath() + fileName;
				file = new File(fullFileName);
				if (file.exists()) {
					try {
						params.put("mediaFile", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
        Log.i(TAG, "Send to server params == " + params.getParamString());
        FinalHttp client = new FinalHttp();
        client.addHeader("Cookie", getUserCookies()); 
        client.post(URL_DIARY_PIC, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG, "onFailure: ---------> Server return value == " + t.toString());
			}
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e(TAG, "onSuccess:  ---------> Server return value == " + result.toString());
				JSONObject objectResult;
				try {
					objectResult = new JSONObject(result);
					int code = objectResult.getInt("code");
					String msg = objectResult.getString("msg");
					Log.e(TAG, "onSuccess: ---------> Server return code value == " + code + "  msg == " + msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Here value is the file name itself, not an array as in entityToServer. If the file is not on
	 * disk, nothing is sent and nothing is cached, so the request ends silently.
	 */
	private void mediaToServer(final JSONObject object) {
        AjaxParams params = new AjaxParams();
        params.put("data", object.toString());
        String fileName = "empty string";
        try {
        	fileName = object.getString("value");
		} catch (JSONException e) {
			Log.i(TAG, "mediaToServer parse json filename error");
			e.printStackTrace();
		}

        
        Log.i(TAG, "Send to server data == " + object.toString());
        Log.i(TAG, "Send to server file name == " + fileName);
        String fullFileName = AppDirectory.getRootPath() + fileName;
        File file = new File(fullFileName);
        if (file.exists()) {
        	try {
				params.put("mediaFile", file);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "file name === " + file.getName() + " not found");
				e.printStackTrace();
				return;
			}
        } else {
        	return;
        }
        
        FinalHttp client = new FinalHttp();
        client.post(URL, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.e(TAG, "Upload picture failure return value == " + t.toString());
				// Retry path: the original JSON goes back into the cache, to be sent again by
				// uploadCacheData on the next reconnect; a reply code of 0 below takes the same
				// path.
				DataCacheStore.cacheData(DataSyncService.this, object.toString());
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e(TAG, "Upload picture success return value == " + result.toString());
				JSONObject objectResult;
				try {
					objectResult = new JSONObject(result);
					int code = objectResult.getInt("code");
					Log.e(TAG, "onSuccess: ---------> Server return code value == " + code);
					if (code == 0) {
						DataCacheStore.cacheData(DataSyncService.this, object.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads ApiClient on every call, so the answer follows logins and logouts without any state
	 * kept here; ServiceHandler calls it as well.
	 */
	final boolean isUserLogin() {
		boolean login = ApiClient.getInstance().isLoggedIn();
		Log.e(TAG, "User login == " + login);
		return login;
	}
	
	/**
	 * Connecting requests an update, which ticks after 3 seconds, and flushes the upload cache.
	 * Disconnecting drops pending ticks and requests even if the other network is still on, so
	 * ticking resumes only after another connect, a login or a new service instance.
	 */
	private void onWifiConnected(boolean isEnabled) {
		if (isEnabled) {
			mServiceHandler.sendEmptyMessage(MSG_REQ_UPDATE);
			uploadCacheData();
		} else {
			mServiceHandler.removeMessages(MSG_REQ_UPDATE);
			mServiceHandler.removeMessages(MSG_TICKING);
		}
	}

	/**
	 * Same as onWifiConnected but for the mobile network; both callbacks clear the same message
	 * queue.
	 */
	private void onMoblieConnected(boolean isEnabled) {
		if (isEnabled) {
			mServiceHandler.sendEmptyMessage(MSG_REQ_UPDATE);
			uploadCacheData();
		} else {
			mServiceHandler.removeMessages(MSG_REQ_UPDATE);
			mServiceHandler.removeMessages(MSG_TICKING);
		}
	}

	/**
	 * Runs on logout. It empties every synced greenDAO table listed below and blanks the device
	 * id, so the next requestUpdateFromServer first asks for a new id.
	 */
	private void clearAllData() {
		BodyTemperatureDao bodyTemperatureDao = MyApplication.getDaoSession(DataSyncService.this).getBodyTemperatureDao();
		BloodGlucoseDao bloodGlucoseDao = MyApplication.getDaoSession(DataSyncService.this).getBloodGlucoseDao();
		BloodPressureDao bloodPressureDao = MyApplication.getDaoSession(DataSyncService.this).getBloodPressureDao();
		BodyFluidDao bodyFluidDao = MyApplication.getDaoSession(DataSyncService.this).getBodyFluidDao();
		CheckInfoDao checkInfoDao = MyApplication.getDaoSession(DataSyncService.this).getCheckInfoDao();
		DossierDao dossierDao = MyApplication.getDaoSession(DataSyncService.this).getDossierDao();
		MediReminderDao mediReminderDao = MyApplication.getDaoSession(DataSyncService.this).getMediReminderDao();
		MoreThingsDao moreThingsDao = MyApplication.getDaoSession(DataSyncService.this).getMoreThingsDao();
		CureScheduleDao cureScheduleDao = MyApplication.getDaoSession(DataSyncService.this).getCureScheduleDao();
		MediaDao mediaDao = MyApplication.getDaoSession(DataSyncService.this).getMediaDao();
		CreatinineDao creatinineDao = MyApplication.getDaoSession(DataSyncService.this).getCreatinineDao();
		BloodsedimentationDao bloodsedimentationDao = MyApplication.getDaoSession(DataSyncService.this).getBloodsedimentationDao();
		Complementc3Dao complementc3Dao = MyApplication.getDaoSession(DataSyncService.this).getComplementc3Dao();
		Complementc4Dao complementc4Dao = MyApplication.getDaoSession(DataSyncService.this).getComplementc4Dao();
		AnaDao anaDao = MyApplication.getDaoSession(DataSyncService.this).getAnaDao();
		DropDegreesDao dropDegreesDao = MyApplication.getDaoSession(DataSyncService.this).getDropDegreesDao();
		DsdnaDao dsdnaDao = MyApplication.getDaoSession(DataSyncService.this).getDsdnaDao();
		UrineproteinDao urineproteinDao = MyApplication.getDaoSession(DataSyncService.this).getUrineproteinDao();
		
		dsdnaDao.deleteAll();
		urineproteinDao.deleteAll();
		creatinineDao.deleteAll();
		bloodsedimentationDao.deleteAll();
		complementc3Dao.deleteAll();
		complementc4Dao.deleteAll();
		bodyTemperatureDao.deleteAll();
		bloodGlucoseDao.deleteAll();
		bloodPressureDao.deleteAll();
		bodyFluidDao.deleteAll();
		checkInfoDao.deleteAll();
		dossierDao.deleteAll();
		mediReminderDao.deleteAll();
		moreThingsDao.deleteAll();
		cureScheduleDao.deleteAll();
		mediaDao.deleteAll();
		anaDao.deleteAll();
		dropDegreesDao.deleteAll();
		
		SharedPreferences sharefile = getSharedPreferences(DEVICE_FILE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the blank id is on disk before this method returns.
        sharefile.edit().putString("deviceId", "").commit();
	}

	/**
	 * Each top-level key names a table, and its value is an array of rows. A
	 * SQLiteConstraintException stops only the table that raised it, and the loop moves on to the
	 * next key. A JSONException from any table ends the loop and skips all remaining keys. Rows
	 * stored before either exception stay stored, since each insertOrReplace runs on its own.
	 */
	final void saveUpdate(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			JSONObject object;
			try {
				object = new JSONObject(msg);
				Iterator<String> keys = object.keys();
				while (keys != null && keys.hasNext()) {
					String tableName = keys.next();
					try {
						saveTable(object, tableName);
					} catch (SQLiteConstraintException e) {
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Table names are matched ignoring case, yet the array is read with the key exactly as
	 * received. Rows with is_del 1 are skipped, not deleted locally. Other rows go through
	 * insertOrReplace, so a row stored under the same key is overwritten and a repeated download
	 * leaves one copy. A row missing is_del throws out to saveUpdate, and names that match no
	 * branch are ignored.
	 */
	private void saveTable(JSONObject data, String className) throws JSONException {
		Log.d("test", "+++++++++++++++++++++++++++"+className);
		if (!TextUtils.isEmpty(className) && data != null) {
			if ("BLOOD_PRESSURE".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							BloodPressure pressInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
									BloodPressure.class);
							if (pressInfo != null) {
								// A row without an id gets its creation time in milliseconds, so a
								// createDate of 1,500,000 ms gives id 1500000; a missing
								// updateDate copies createDate.
								if (pressInfo.getId() == null) {
									pressInfo.setId(pressInfo.getCreateDate().getTime());
								}
								
								if (pressInfo.getUpdateDate() == null) {
									pressInfo.setUpdateDate(pressInfo.getCreateDate());
								}
								Log.e(TAG, "BLOD PRES === " + pressInfo.toString());
								MyApplication.getDaoSession(DataSyncService.this).getBloodPressureDao().insertOrReplace(pressInfo);
							} else {
								// This return ends the whole saveTable call, so rows after a null
								// parse in this table are not stored.
								return;
							}
						} 
					}
				}
			} else if ("BLOOD_GLUCOSE".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							
							BloodGlucose bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
									BloodGlucose.class);
							Log.e(TAG, "BloodGlucose === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getBloodGlucoseDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			} else if ("BODY_TEMPERATURE".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							// An examDate of "0" is taken out before parsing, because org.json
							// removes a key that is put with a null value, so the entity gets no
							// date rather than one read from 0. A row with no examDate at all
							// throws here and ends saveUpdate's loop.
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							BodyTemperature bloodInfo = null;
							// A row fastjson cannot convert is logged and skipped, and the rest of
							// the table still loads.
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										BodyTemperature.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getBodyTemperatureDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			} else if ("BODY_FLUID".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							BodyFluid bodyFluid = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
									BodyFluid.class);
							
							Log.e(TAG, "BodyFluid  === " + bodyFluid.toString());
							MyApplication.getDaoSession(DataSyncService.this).getBodyFluidDao().insertOrReplace(bodyFluid);
						} 
					}
				}
			} else if ("CHECK_INFO".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							// CheckInfo and the reminder types below build themselves from the raw
							// JSON and a context rather than through fastjson.
							CheckInfo checkInfo = new CheckInfo(DataSyncService.this, item);
							MyApplication.getDaoSession(DataSyncService.this).getCheckInfoDao().insertOrReplace(checkInfo);
						} 
					}
				}
			} else if ("DOSSIER".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Dossier dossier = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
									Dossier.class);
							
							Log.e(TAG, "Dossier === " + dossier.toString());
							MyApplication.getDaoSession(DataSyncService.this).getDossierDao().insertOrReplace(dossier);
						} 
					}
				}
			} else if ("MEDI_REMINDER".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							MediReminder reminder = new MediReminder(DataSyncService.this, item);
							
							Log.e(TAG, "MediReminder === " + reminder.toString());
							MyApplication.getDaoSession(DataSyncService.this).getMediReminderDao().insertOrReplace(reminder);
							// Only enabled reminders touch the alarm scheduler: the entity's
							// existing alarm is cancelled before one is set from the downloaded
							// values. Disabled reminders are stored without touching any alarm.
							if (reminder.getEnable()) {
								ReminderAlarmScheduler.cancelAlarm((Context) this, (NamedEntity) reminder);
								ReminderAlarmScheduler.setAlarm(DataSyncService.this, reminder);
							}
						} 
					}
				}
			} else if ("MORE_THINGS".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							MoreThings reminder = new MoreThings(DataSyncService.this, item);
							
							Log.e(TAG, "MoreThings === " + reminder.toString());
							MyApplication.getDaoSession(DataSyncService.this).getMoreThingsDao().insertOrReplace(reminder);
							// Same alarm handling as MEDI_REMINDER.
							if (reminder.getEnable()) {
								ReminderAlarmScheduler.cancelAlarm((Context) this, (NamedEntity) reminder);
								ReminderAlarmScheduler.setAlarm(DataSyncService.this, reminder);
							}
						} 
					}
				}
			} else if ("CURE_SCHEDULE".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							CureSchedule treatment = new CureSchedule(DataSyncService.this, item);
							
							
							Log.e(TAG, "CureSchedule === " + treatment.toString());
							MyApplication.getDaoSession(DataSyncService.this).getCureScheduleDao().insertOrReplace(treatment);
							// Same alarm handling as MEDI_REMINDER.
							if (treatment.getEnable()) {
								ReminderAlarmScheduler.cancelAlarm((Context) this, (NamedEntity) treatment);
								ReminderAlarmScheduler.setAlarm(DataSyncService.this, treatment);
							}
						} 
					}
				}
			} 
			else if ("CREATININE".equals(className.toUpperCase())) {
				// From here to DROP_DEGREES every lab-result table follows the BODY_TEMPERATURE
				// steps: an examDate of "0" is dropped, unparseable rows are skipped and the rest
				// are inserted or replaced.
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							Creatinine bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										Creatinine.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getCreatinineDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			
			else if ("BLOODSEDIMENTATION".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							Bloodsedimentation bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										Bloodsedimentation.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getBloodsedimentationDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			
			else if ("COMPLEMENTC3".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							Complementc3 bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										Complementc3.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getComplementc3Dao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			else if ("COMPLEMENTC4".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							Complementc4 bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										Complementc4.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getComplementc4Dao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			else if ("DSDNA".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							Dsdna bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										Dsdna.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getDsdnaDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			else if ("URINEPROTEIN".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							Urineprotein bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										Urineprotein.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getUrineproteinDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			else if ("ANA".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							Ana bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										Ana.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getAnaDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			else if ("DROP_DEGREES".equals(className.toUpperCase())) {
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Log.d("test", "sdfas++++++++++++++++++"+item.toString());
							String value = item.getString("examDate");
							if (value.equals("0")) {
								item.put("examDate", null);
							}else {
								item.getString("examDate");
							}
							DropDegrees bloodInfo = null;
							try {
								bloodInfo = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
										DropDegrees.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bloodInfo == null) {
								continue;
							}
							Log.e(TAG, "BodyTemperature === " + bloodInfo.toString());
							MyApplication.getDaoSession(DataSyncService.this).getDropDegreesDao().insertOrReplace(bloodInfo);
						} 
					}
				}
			}
			else if ("MEDIA".equals(className.toUpperCase())) {
				// Only the media rows are stored; no file is downloaded here, and getImageStream
				// is the separate way to fetch one.
				JSONArray array = data.getJSONArray(className);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						if (1 != item.getInt("is_del")) {
							Media media = com.alibaba.fastjson.JSON.toJavaObject(com.alibaba.fastjson.JSON.parseObject(item.toString()), 
									Media.class);
							
							Log.e(TAG, "Media === " + media.toString());
							MyApplication.getDaoSession(DataSyncService.this).getMediaDao().insertOrReplace(media);
						} 
					}
				}
			} 
		}
	}

	/**
	 * Drains DataCacheStore by re-sending each entry through uploadToService, which starts this
	 * service again so that onStartCommand decides anew. Each cache row is deleted right after its
	 * intent is sent; if the network is off by then, onStartCommand caches the data again as a new
	 * row. An entry that is not valid JSON is logged and left in the cache.
	 */
	private void uploadCacheData () {
		DataCacheDao dao = MyApplication.getDaoSession(DataSyncService.this).getDataCacheDao();
		List<DataCache> data = DataCacheStore.getCachedData(this);
		// uploadToService sends nothing while logged out, so the queue is kept for later then.
		if (data != null && data.size() > 0 && isUserLogin()) {
			JSONObject item;
			for (DataCache cache : data) {
				try {
					item = new JSONObject(cache.getValue());
					Log.d(TAG, "Uploading cache data = " + cache.getValue());
					uploadToService(this, item);
					dao.deleteByKey(cache.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	

	@Override
	public void onDestroy() {
		// Only shows a short toast when the system destroys the service.
		Toast.makeText(this, "service done", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posts an empty form to DEVICE_URL. On code 1 with a non-empty data.code, it stores that as
	 * deviceId and re-enters requestUpdateFromServer, which now takes the update path. No failure
	 * handler is overridden, so with the id still blank the next tick asks again.
	 */
	private void requestDeviceId() {
		AjaxParams params = new AjaxParams();
		FinalHttp client = new FinalHttp();
		client.addHeader("Cookie", getUserCookies()); 
		client.post(DEVICE_URL, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JSONObject objectResult;
				try {
					objectResult = new JSONObject(result);
					int code = objectResult.getInt("code");
					if (code == 1) {
						JSONObject data = objectResult.getJSONObject("data");
						String deveceIds = data.getString("code");
						if (!TextUtils.isEmpty(deveceIds)) {
							SharedPreferences sharefile = getSharedPreferences(DEVICE_FILE_NAME, Context.MODE_PRIVATE);
					        sharefile.edit().putString("deviceId", deveceIds).commit();
					        Log.e(TAG, "onSuccess: ---------> Server return deveceIds  == " + deveceIds);
					        requestUpdateFromServer();
						}
					} else {
						Log.e(TAG, "onSuccess: ---------> Server return code value == " + code + "  没有可以更新的数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		});
	}

	/**
	 * Cookie of the current ApiClient session, read fresh for every request so it follows logins.
	 */
	private String getUserCookies () {
		String cookieStr = ApiClient.getInstance().getSession().getCookie();
		Log.e(TAG, "User cookieStr empty == " + TextUtils.isEmpty(cookieStr));
		return cookieStr;
	}

	/**
	 * Blocking GET with a 5-second connect timeout, so on Android it has to run off the main
	 * thread. Returns the body stream on HTTP 200, and the caller owns and closes it; any other
	 * status returns null. Connection errors surface as IOException.
	 */
	public static InputStream getImageStream(String uid, String fileName) throws IOException{
        String myfileName = String.format(IMAGE_REQUEST_URL, uid, fileName, ApiClient.getInstance().getDomain());
		URL url = new URL(myfileName);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(5000);
		connection.setRequestMethod("GET");
		if(connection.getResponseCode() == 200){
			return  connection.getInputStream();
		}
		
		return null;
	}
}

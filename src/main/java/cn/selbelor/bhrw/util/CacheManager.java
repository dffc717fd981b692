package cn.selbelor.bhrw.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.content.Context;
import android.util.Log;

/**
 * A small disc cache of texts and objects under keys, one file a key in the app's cache folder,
 * so that a list shows its last data at once while fresh data loads.
 */
public class CacheManager {
	private static final String TAG = "CacheManager";
	private static CacheManager instance;
	private final File dir;

	private CacheManager(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized CacheManager get(Context context) {
		if (instance == null)
			instance = new CacheManager(new File(context.getApplicationContext().getCacheDir(), TAG));
		return instance;
	}

	private File file(String key) {
		return new File(dir, Integer.toHexString(key.hashCode()));
	}

	public void put(String key, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "put " + key, e);
		}
	}

	/** What was put under the key, or null. */
	public Object getAsObject(String key) {
		File f = file(key);
		if (!f.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			Log.e(TAG, "get " + key, e);
			return null;
		}
	}

	/** The text put under the key, or null. */
	public String getString(String key) {
		Object value = getAsObject(key);
		return value instanceof String ? (String) value : null;
	}
}

package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A named key-value cache of the player: serializable values are kept in files under the app's
 * cache folder (so they outlive the process), others in memory; a value may carry a life time.
 */
public class CgiCache {
	private static final Map<String, CgiCache> instances = new HashMap<String, CgiCache>();

	private final File dir;
	private final Map<String, Object> memory = new HashMap<String, Object>();
	private final Map<String, Long> expiry = new HashMap<String, Long>();

	private CgiCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static CgiCache getInstance(Context context) {
		return getInstance(context, "CgiCache");
	}

	public static synchronized CgiCache getInstance(Context context, String name) {
		CgiCache cache = instances.get(name);
		if (cache == null) {
			cache = new CgiCache(new File(context.getCacheDir(), "qqlive_" + name));
			instances.put(name, cache);
		}
		return cache;
	}

	private File fileOf(String key) {
		return new File(dir, ParamConverter.hash(key));
	}

	public synchronized void put(String key, Object value) {
		put(key, value, -1);
	}

	/**
	 * @param seconds life time, -1 for no limit
	 */
	public synchronized void put(String key, Object value, int seconds) {
		remove(key);
		if (seconds > 0) {
			expiry.put(key, System.currentTimeMillis() + seconds * 1000L);
		}
		if (value instanceof Serializable) {
			FileOutputStream fout = null;
			ObjectOutputStream out = null;
			try {
				fout = new FileOutputStream(fileOf(key));
				out = new ObjectOutputStream(fout);
				out.writeObject(value);
				return;
			} catch (Exception e) {
				Logger.log("CgiCache.java", 0, 20, "MediaPlayerMgr", "put, " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				} else if (fout != null) {
					try {
						fout.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		memory.put(key, value);
	}

	public synchronized Object get(String key) {
		Long end = expiry.get(key);
		if (end != null && end < System.currentTimeMillis()) {
			remove(key);
			return null;
		}
		if (memory.containsKey(key)) {
			return memory.get(key);
		}
		File f = fileOf(key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream fin = null;
		ObjectInputStream in = null;
		try {
			fin = new FileInputStream(f);
			in = new ObjectInputStream(fin);
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			} else if (fin != null) {
				try {
					fin.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public Object getObject(String key) {
		return get(key);
	}

	public synchronized void remove(String key) {
		memory.remove(key);
		expiry.remove(key);
		fileOf(key).delete();
	}

	public synchronized void clear() {
		memory.clear();
		expiry.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

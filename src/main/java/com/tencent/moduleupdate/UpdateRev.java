package com.tencent.moduleupdate;

import android.text.TextUtils;
import android.util.Log;


import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * The download thread of the module update: takes the updates the update CGI answered (ListInfo's
 * update list), downloads each into the module folder as name_version, checks its md5 and records
 * the new version in the local config. Waits on mLockRevThread while there is nothing to fetch.
 */
public class UpdateRev {
	private static final String FILENAME = "UpdateRev.java";
	public final Object mLockRevThread = new Object();
	private final LoadConfig mLoadConfig;
	private final ListInfo mListInfo;
	private volatile boolean isClose = false;

	public UpdateRev(LoadConfig loadConfig, ListInfo listInfo) {
		this.mLoadConfig = loadConfig;
		this.mListInfo = listInfo;
	}

	public void SetClose() {
		isClose = true;
		synchronized (mLockRevThread) {
			mLockRevThread.notify();
		}
	}

	public void ThreadProc() throws InterruptedException {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isClose) {
					UpdateMode update = null;
					synchronized (mListInfo) {
						if (!mListInfo.getUpdateModuleList().isEmpty()) {
							update = mListInfo.getUpdateModuleList().remove(0);
						}
					}
					if (update != null) {
						download(update);
						continue;
					}
					synchronized (mLockRevThread) {
						boolean empty;
						synchronized (mListInfo) {
							empty = mListInfo.getUpdateModuleList().isEmpty();
						}
						if (isClose || !empty) {
							continue;
						}
						try {
							mLockRevThread.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		}, "ModuleUpdateRev");
		thread.start();
	}

	/** @return 0 when the module was saved and recorded, else an error code */
	int download(UpdateMode update) {
		String name = update.getModuleNameString();
		String version = update.getModuleVersionString();
		if (TextUtils.isEmpty(update.getUpdateUrl()) || TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
			return 2;
		}
		File dir = new File(mLoadConfig.getLocalInfo().getFileStoragePathString(), name + "_" + version);
		dir.mkdirs();
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(update.getUpdateUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				ModuleUpdateLog.printTag(FILENAME, 0, Log.ERROR, "ModuleUpdate", "download " + name + " HTTP " + conn.getResponseCode());
				return 272;
			}
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			int size = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				md5.update(buf, 0, n);
				size += n;
			}
			out.close();
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			if (!hex.toString().equalsIgnoreCase(update.getModuleMD5String())) {
				ModuleUpdateLog.printTag(FILENAME, 0, Log.ERROR, "ModuleUpdate", "download " + name + ": md5 mismatch");
				file.delete();
				return 273;
			}
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "download " + name + " " + version + " done, " + size + " bytes");
			return mLoadConfig.UpdateConfigFileInfo(name, size, version, hex.toString());
		} catch (Exception e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.ERROR, "ModuleUpdate", "download " + name + " failed: " + e);
			file.delete();
			return 274;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}

package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.plugin.LogoImageView;
import com.tencent.qqlive.mediaplayer.plugin.LogoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Gets a logo image for the video: from the cache folder when a file of that name with the
 * right md5 is there, else downloaded (and kept); then shows it in the image view and tells the
 * callback. execute(url, md5, fileName, id).
 */
public class LogoDownloadTask extends AsyncTask<String, Void, Bitmap> {
	/** Callback states: downloading, ready, failed. */
	public static final int STATE_LOADING = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_FAILED = 3;

	private final Context context;
	private final LogoManager.LogoCallback callback;
	private final LogoImageView imageView;

	public LogoDownloadTask(Context context, LogoManager.LogoCallback callback, LogoImageView imageView) {
		this.context = context;
		this.callback = callback;
		this.imageView = imageView;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onStateChanged(STATE_LOADING);
		}
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		String url = args[0];
		String md5 = args.length > 1 ? args[1] : null;
		String name = args.length > 2 ? args[2] : null;
		try {
			File file = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? ParamConverter.hash(url) : name);
			byte[] data = null;
			if (file.exists()) {
				data = readAll(new java.io.FileInputStream(file));
				if (!matches(data, md5)) {
					data = null;
				}
			}
			if (data == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (!matches(data, md5)) {
					Logger.log("LogoDownloadTask.java", 0, 20, "MediaPlayerMgr", "logo md5 mismatch: " + url);
					return null;
				}
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Logger.log("LogoDownloadTask.java", 0, 20, "MediaPlayerMgr", "logo download failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			if (callback != null) {
				callback.onStateChanged(STATE_FAILED);
			}
			return;
		}
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
		if (callback != null) {
			callback.onStateChanged(STATE_READY);
			callback.onBitmapReady(bitmap);
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	/** True when no md5 is given or the data has it. */
	private static boolean matches(byte[] data, String md5) throws Exception {
		if (TextUtils.isEmpty(md5)) {
			return true;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equalsIgnoreCase(md5);
	}
}

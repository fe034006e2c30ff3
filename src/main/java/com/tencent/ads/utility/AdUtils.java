/*
 * Collects static helpers for an ad SDK: screen metrics and an application Context captured once
 * by init, asset bitmap loading with an in-memory drawable cache, URL filtering against regular
 * expressions from AdUserInfo, and request parameter strings built from device info, URL-encoded
 * and handed to DesCipher. showToast, loadScaledDrawable, getPreference and setPreference read the
 * static context, so init must run with a non-null Context before them. loadScaledDrawable builds
 * on loadAssetBitmap, and buildRequestParams and getDefaultRequestParams feed buildQueryString.
 * The remaining methods are independent string, hashing, time and collection checks.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ads.data.AdConstants;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.AdUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AdUtils {
	/**
	 * Application context stored by init; null until then, and every method that reads it depends
	 * on that call having happened.
	 */
	public static Context context = null;
	/**
	 * Smaller and larger of the display's pixel width and height, so the values are the same in
	 * either orientation; 0 until init.
	 */
	public static int screenShortSide = 0;
	public static int screenLongSide = 0;
	/**
	 * Display density rounded to two decimals by init.
	 */
	public static float density;
	public static float xdpi = 0f;
	public static float ydpi = 0f;
	public static float densityDpi = 0f;

	/**
	 * True only for one or more ASCII digits: null and empty are rejected up front, and the
	 * pattern allows no sign or decimal point, so "42" passes but "-1" and "1.5" do not.
	 */
	public static boolean isNumeric(String value) {
		if (value == null || "".equals(value)) {
			return false;
		}

		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(value).matches();
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters; if MD5 is unavailable it logs and returns "error". A null value throws
	 * NullPointerException.
	 */
	public static String md5(String value) {
		String strDes = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(value.getBytes());
			byte[] digest = md.digest();
			StringBuilder md5 = new StringBuilder();
			for (byte b : digest) {
				// Bytes below 0x10 give one hex digit, so a 0 is prepended to keep two per byte:
				// 0x0a becomes "0a", not "a".
				if ((b & 255) < 0x10) {
					md5.append("0" + Integer.toHexString((b & 0xFF)))
							.append("");
				} else {
					md5.append(Integer.toHexString((b & 0xFF))).append("");
				}
			}
			strDes = md5.toString();
		} catch (NoSuchAlgorithmException e) {
			SLog.e("Md5 encode failed! " + e.getMessage());
			strDes = "error";
		}
		return strDes;
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Wraps the string's UTF-8 bytes in an in-memory stream; null input throws
	 * NullPointerException.
	 */
	public static InputStream stringToStream(String value)
			throws UnsupportedEncodingException {
		return new ByteArrayInputStream(value.getBytes("utf-8"));
	}

	/**
	 * Uses the pattern list and mode from AdUserInfo: empty URLs are always filtered, a null or
	 * empty list filters nothing, and otherwise a non-empty pattern counts only if it matches the
	 * whole URL, as String.matches requires.
	 */
	public static boolean isFilteredUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return true;
		}
		List<String> list = AdUserInfo.getInstance().getUrlPatterns();
		boolean blacklist = AdUserInfo.getInstance().isBlacklist();
		if (list == null || list.size() == 0) {
			return false;
		}
		Iterator<String> iter = list.iterator();
		if (iter != null) {
			String string = null;
			while (iter.hasNext()) {
				string = iter.next();
				if (!TextUtils.isEmpty(string)) {
					try {
						if (url.matches(string)) {
							// A match filters the URL only when the list is a blacklist; in
							// whitelist mode a match lets it through.
							return blacklist;
						}
					} catch (PatternSyntaxException e) {
						// drop patterns that are not valid regular expressions
						iter.remove();
					}
				}
			}
			// No pattern matched: in blacklist mode the URL passes, otherwise it is filtered.
			return !blacklist;
		}
		return false;
	}

	/**
	 * Takes DeviceInfo's parameter map, adds requestid only when one is given, and returns the
	 * encoded result of buildQueryString.
	 */
	public static String buildRequestParams(String requestId) {
		Map<String, String> map = DeviceInfo.buildRequestParams();
		if (!TextUtils.isEmpty(requestId)) {
			map.put("requestid", requestId);
		}
		return buildQueryString(map);
	}

	/**
	 * Null or empty messages are ignored; the toast uses the context stored by init.
	 */
	public static void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keyed by file name followed by the scale, so one asset at two scales gets two entries;
	 * entries are never removed, and nothing here synchronizes access.
	 */
	private static final HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

	/**
	 * Returns a cached drawable, or loads the asset via loadAssetBitmap, scales, wraps and caches
	 * it. Returns null when init has not run, the name is empty or the bitmap cannot be loaded;
	 * such nulls are not cached, so the next call tries again. Example key: "close.png" with scale
	 * 1.5 gives "close.png1.5".
	 */
	public static Drawable loadScaledDrawable(String filename, float scale) {
		Drawable drawable = null;
		if (context != null && !TextUtils.isEmpty(filename)) {
			String key = filename + scale;
			if (drawableCache.containsKey(key)) {
				drawable = drawableCache.get(key);
			} else {
				Bitmap bitmap = loadAssetBitmap(context, filename);
				Bitmap outputBitmap = bitmap;
				if ((scale != 1.0f) && (bitmap != null)) {
					try {
						// Sizes are truncated: a 100x40 bitmap at scale 0.33 becomes 33x13, since
						// 13.2 rounds down.
						int nScaledHeight = (int) (bitmap.getHeight() * scale);
						int nScaledWidth = (int) (bitmap.getWidth() * scale);
						outputBitmap = Bitmap.createScaledBitmap(bitmap,
								nScaledWidth, nScaledHeight, true);
						// The source is recycled only when a different bitmap was returned, since
						// createScaledBitmap can hand back the same object; if scaling throws, the
						// unscaled bitmap is kept and cached under the scaled key.
						if (outputBitmap != bitmap) {
							bitmap.recycle();
						}
					} catch (Exception e) {
						SLog.e(e.getMessage());
					} catch (OutOfMemoryError oom) {
						SLog.e(oom.getMessage());
					}
				}
				if (outputBitmap != null) {
					drawable = new BitmapDrawable(context.getResources(),
							outputBitmap);
					drawableCache.put(key, drawable);
				}
			}
		}
		return drawable;
	}

	/**
	 * Prints the error with a fixed marker and any stack trace to standard error; when SLog
	 * reports debug mode it also throws a RuntimeException, stopping the caller.
	 */
	public static void logUnignorableError(String error, Throwable throwable) {
		System.err.println("SAMPLE_AD_UNIGNOREABLE_LOG:" + error);
		if (throwable != null) {
			throwable.printStackTrace();
		}
		if (SLog.isDebug()) {
			throw new RuntimeException("SAMPLE_AD_UNIGNOREABLE_LOG:" + error);
		}
	}

	/**
	 * Both conditions must hold: the times are less than 24 hours apart and fall on the same day
	 * counted from the epoch in UTC. 1,000 and 86,399,000 ms are both day 0, so true; 86,399,000
	 * and 86,401,000 are 2 seconds apart but on days 0 and 1, so false.
	 */
	public static boolean isSameDay(long time1, long time2) {
		if (Math.abs(time1 - time2) < 24L * 60L * 60L * 1000L) {
			long day1 = time1 / (24L * 60L * 60L * 1000L);
			long day2 = time2 / (24L * 60L * 60L * 1000L);
			if (day1 == day2) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEmptyArray(Object[] array) {
		return (array == null) || (array.length == 0);
	}

	/**
	 * Type 1 yields TCISD_CLICK alone when isSimple, or TCISD_CLICK and TCISD_CLICKPAGE joined by
	 * an underscore; every other type yields an empty string.
	 */
	public static String getPrefixByType(int type, boolean isSimple) {
		String prefix = "";
		if (type == 1) {
			prefix = isSimple ? AdConstants.TCISD_CLICK
					: AdConstants.TCISD_CLICK + "_"
							+ AdConstants.TCISD_CLICKPAGE;
		} else {
			switch (type) {
			case 1:
				prefix = AdConstants.TCISD_CLICK;
				break;
			}
		}
		return prefix;
	}

	/**
	 * Reads 4096-byte chunks until end of stream and decodes all bytes at once as UTF-8, so a
	 * multi-byte character split across chunks stays intact; the stream is left open for the
	 * caller to close.
	 */
	public static String readStreamToString(InputStream inStream)
			throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		while ((len = inStream.read(buffer, 0, 4096)) != -1) {
			outStream.write(buffer, 0, len);
		}

		byte[] data = outStream.toByteArray();
		return new String(data, "UTF-8");
	}

	public static String getDefaultRequestParams() {
		return buildRequestParams(null);
	}

	/**
	 * Joins entries as key=value pairs separated by & in the map's iteration order, then returns
	 * DesCipher.encryptToBase64 of that string rather than the plain text. Null or empty values,
	 * and values whose encoding throws, become empty: {a: "x y", b: null} gives "a=x%20y&b="
	 * before encryption.
	 */
	public static String buildQueryString(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();
		Set<Map.Entry<String, String>> entries = map.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			String value = "";
			try {
				if (entry != null && !TextUtils.isEmpty(entry.getValue())) {
					value = URLEncoder.encode(entry.getValue(), "UTF-8");
					// replace url-encoded space with strict %20
					value = value.replace("+", "%20");
				}
			} catch (Exception e) {
			}
			builder.append(entry.getKey()).append("=").append(value)
					.append("&");
		}
		// Drops the trailing & left by the loop; an empty map leaves an empty string.
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return DesCipher.encryptToBase64(builder.toString());
	}

	public static String getQueryParam(String url, String key) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
			return null;
		}
		// remove url prefix
		int pos = url.indexOf("?");
		if (pos >= 0) {
			if (url.length() > pos) {
				url = url.substring(pos + 1);
			}
		}
		// get query param
		String[] groups = url.split("&");
		for (String group : groups) {
			String[] infos = group.split("=");
			// Keys must match exactly; the first match wins, and
			// values containing "=" are skipped.
			if (infos.length == 2 && infos[0] != null
					&& infos[0].equals(key)) {
				return infos[1];
			}
		}
		return null;
	}

	/**
	 * Only the first call with a non-null Context takes effect; later calls leave the stored
	 * context and metrics unchanged. Storing the application context rather than the caller's
	 * means the static field does not keep an Activity.
	 */
	public static void init(Context ctx) {
		if (ctx == null) {
			return;
		}
		if (context == null) {
			context = ctx.getApplicationContext();
			WindowManager windowManager = ((WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE));
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			screenShortSide = Math.min(metrics.heightPixels, metrics.widthPixels);
			screenLongSide = Math.max(metrics.heightPixels, metrics.widthPixels);
			// Rounds to two decimals: 1.3312 becomes round(133.12) = 133, then 1.33.
			density = Math.round(metrics.density * 100) / 100f;
			densityDpi = metrics.densityDpi;
			xdpi = metrics.xdpi;
			ydpi = metrics.ydpi;
		}
	}

	public static boolean isMapEmpty(Map<?, ?> map) {
		return (map == null) || (map.size() == 0);
	}

	/**
	 * Reads from a private preferences file named "ads.utility.Utils"; requires init to have set
	 * context.
	 */
	public static String getPreference(String key, String defValue) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("ads.utility.Utils",
						Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}

	public static void setPreference(String key, String value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("ads.utility.Utils",
						Context.MODE_PRIVATE);
		// commit writes synchronously, blocking until the value is stored.
		sharedPreferences.edit().putString(key, value).commit();
	}

	/**
	 * Normally a random UUID string; if generating it throws, falls back to the current time,
	 * DeviceInfo.getImei() and a random double joined by underscores.
	 */
	public static String generateUniqueId() {
		String uniqueID = null;
		try {
			uniqueID = UUID.randomUUID().toString();
		} catch (Throwable throwable) {
			uniqueID = System.currentTimeMillis() + "_"
					+ DeviceInfo.getImei() + "_" + String.valueOf(Math.random());
		}
		return uniqueID;
	}

	public static boolean isHttpUrl(String s) {
	  return s != null && (s.startsWith("http://") || s.startsWith("https://"));
  }

	/**
	 * Opens the asset through the context's AssetManager or, when AppAdConfig gives an assets
	 * path, through a new AssetManager created by reflection, with that path added only if the
	 * file exists. Returns null if the manager cannot be created, the file cannot be opened or
	 * decoded, or memory runs out.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filename) {
		String path = AppAdConfig.getInstance().getAssetsPath();
		AssetManager manager = null;
		if (path == null) {
			manager = context.getAssets();
		} else {
			// load assets from the configured path through a separate AssetManager
			try {
				manager = AssetManager.class.newInstance();
				if (new File(path).exists()) {
					// addAssetPath is hidden from the public Android API, so it is looked up and
					// invoked reflectively; any failure is printed and leaves the manager without
					// that path.
					Method addAssetPath = manager.getClass().getMethod(
							"addAssetPath", new Class[] { String.class });
					addAssetPath.invoke(manager, path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Bitmap bitmap = null;
		if (manager != null) {
			InputStream is = null;
			try {
				// The opened asset stream is closed in the finally block.
				is = manager.open(filename);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				SLog.e(e.getMessage());
			} catch (OutOfMemoryError e) {
				SLog.e(e.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}
}

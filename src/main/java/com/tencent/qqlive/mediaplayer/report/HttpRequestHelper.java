/*
 * Holds per-attempt timeout tables, a user-agent string and a helper that appends guid and
 * platform query parameters to a URL unless they are already there.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpRequestHelper {
	/**
	 * Three entries each; the last one is larger than the first two.
	 */
	public static final int[] CONNECT_TIMEOUTS = new int[] { 3000, 3000, 6000 };
	public static final int[] READ_TIMEOUTS = new int[] { 6000, 6000, 9000 };
	
	/**
	 * Built once during class initialization, so the application context getter is called at that
	 * moment.
	 */
	private static String userAgentValue = "qqlive4Android/" + DeviceInfo.getAppVersionName(TencentVideo.getApplicationContext()) + "  Dalvik "
            + "(Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + ")";

	public static String userAgent = userAgentValue;

	public static String appendCommonParams(String url) {
		if (!TextUtils.isEmpty(url)) {
			StringBuilder sb = new StringBuilder(url);
			if (!url.contains("?")) {
				sb.append("?");
			}

			// If encoding fails, the "&guid=" key is already appended with no value.
			if (!url.contains("guid=")) {
				try {
					sb.append("&guid=").append(
							URLEncoder.encode(TencentVideo.getStaGuid(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Logger.logException("HttpHelper", e);
				}
			}

			// This substring test also matches "newplatform", so a URL carrying only newplatform
			// gets no platform parameter.
			if (!url.contains("platform")) {
				sb.append("&platform=").append("10303");
			}

			if (!url.contains("newplatform")) {
				sb.append("&newplatform=").append("10303");
			}

			url = sb.toString();
		}
		// Null or empty input is returned unchanged.
		return url;
	}
}

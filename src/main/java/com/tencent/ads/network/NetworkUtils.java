package com.tencent.ads.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP of the ad SDK's pings: builds a GET url and sends it, or posts a body; true when the
 * server answered 2xx.
 */
public class NetworkUtils {
	private static final int TIMEOUT_MS = 10000;

	public static String buildUrl(String url, Map<String, String> params, Map<String, String> headers,
			String requestId) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		if (!TextUtils.isEmpty(requestId)) {
			builder.appendQueryParameter("reqid", requestId);
		}
		return builder.build().toString();
	}

	public static boolean sendGet(String url) {
		return send(url, null);
	}

	public static boolean sendPost(String url, String body) {
		return send(url, body == null ? "" : body);
	}

	private static boolean send(String url, String body) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

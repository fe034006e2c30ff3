/*
 * Provides HTTP helpers on a Volley-style request queue: GET and form-POST requests whose string
 * bodies and errors reach the caller's listeners, plus URL string helpers and a host-to-IP lookup.
 * The queue is created and started on the first request, with a disk cache in "volley" under the
 * app cache directory, and all requests share it. When no headers are supplied, a single
 * User-Agent header of "qqlive" is sent.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.RequestQueue;
import com.tencent.qqlive.mediaplayer.http.Response.ErrorListener;
import com.tencent.qqlive.mediaplayer.http.Response.Listener;
import com.tencent.qqlive.mediaplayer.http.toolbox.BasicNetwork;
import com.tencent.qqlive.mediaplayer.http.toolbox.DiskBasedCache;
import com.tencent.qqlive.mediaplayer.http.toolbox.HurlStack;
import com.tencent.qqlive.mediaplayer.http.toolbox.StringRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
	/**
	 * Shared by all requests; created only inside the synchronized getRequestQueue.
	 */
	private static RequestQueue requestQueue = null;

	public static String stripQzPrefix(String json) {
		// Example: "QZOutputJson={...}" becomes "{...}"; any other input, including null, is
		// returned unchanged.
		if (json != null && json.startsWith("QZOutputJson=")) {
			return json.substring("QZOutputJson=".length());
		} else {
			return json;
		}
	}

	public static boolean isHttpUrl(String url) {
		boolean ret = false;
		String bReg = "^((https|http|ftp|rtsp|mms)?)";

		if (!TextUtils.isEmpty(url)) {
			if (url.split(":") != null) {
				ret = url.split(":")[0].matches(bReg);
			}
		}

		return ret;
	}

	private static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Depends on TencentVideo.getApplicationContext() already returning a context.
			Context ctx = TencentVideo.getApplicationContext();
			File cacheDir = new File(ctx.getCacheDir(), "volley");
			HurlStack httpStack = null;

			if(httpStack == null){
				// Both branches build the same plain HurlStack, so the API level does not change
				// the stack.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					httpStack = new HurlStack();
				} else {
					httpStack = new HurlStack();
				}
			}

			BasicNetwork network = new BasicNetwork(httpStack);
			RequestQueue rq = new RequestQueue(new DiskBasedCache(cacheDir), network);
			// Started before being published, so requests added later are dispatched.
			rq.start();
			requestQueue = rq;
		}
		
		return requestQueue;
	}


	public static void httpGet(String url, final Map<String, String> headers, 
			Listener<String> listener, ErrorListener errorListener) {
		Logger.logMessage("MediaPlayerMgr", "volley get " + url);
		
		StringRequest stringRequest = new StringRequest(0, // GET
				url, 
				listener, 
				errorListener) {

					@Override
					public Map<String, String> getHeaders() {
						// Caller headers are sent as given; only a null map is replaced by one
						// holding the User-Agent alone.
						Map<String, String> headers_inner = headers;

						if(headers_inner == null){
							headers_inner = new HashMap<String, String>();
							headers_inner.put("User-Agent", "qqlive");
						}

						return headers_inner;
					}
				};

				getRequestQueue().add(stringRequest);
	}


	public static void httpPost(String url, final RequestParams params, 
			Listener<String> listener, ErrorListener errorListener) {
		Logger.logMessage("MediaPlayerMgr", "volley post " + url);
		Logger.logMessage("MediaPlayerMgr", "volley post getParams1" + params);
		
		StringRequest stringRequest = new StringRequest(1, // POST
				url, 
				listener, 
				errorListener) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params_inner;

						// Form fields come from RequestParams; with null params the StringRequest
						// default is used.
						if(params != null){
							Logger.logMessage("MediaPlayerMgr", "volley post getParams2" + params.getParamsMap().toString());
							params_inner = params.getParamsMap();
						} else {
							params_inner = super.getParams();
						}

						return params_inner;
					}


					@Override
					public Map<String, String> getHeaders() {

						// httpPost always sends just the User-Agent header and ignores nothing
						// else, since it takes no header argument.
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("User-Agent", "qqlive");

						return headers;
					}

				};

				getRequestQueue().add(stringRequest);
	}

	/**
	 * Same as httpPost, except the caller's headers are used when they are not null.
	 */
	public static void httpPostWithHeaders(String url, final RequestParams params, final Map<String, String> headers,
			Listener<String> listener, ErrorListener errorListener) {
		Logger.logMessage("MediaPlayerMgr", "volley post " + url);
		
		StringRequest stringRequest = new StringRequest(1, // POST
				url, 
				listener, 
				errorListener) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params_inner;

						if(params != null){
							params_inner = params.getParamsMap();
						} else {
							params_inner = super.getParams();
						}

						return params_inner;
					}

					@Override
					public Map<String, String> getHeaders() {
						Map<String, String> headers_inner = headers;

						if(headers_inner == null){
							headers_inner = new HashMap<String, String>();
							headers_inner.put("User-Agent", "qqlive");
						}

						return headers_inner;
					}

				};

				getRequestQueue().add(stringRequest);
	}
	
	/**
	 * 将域名转换为ip
	 * 
	 * @param url
	 * @return IP
	 */
	public static String resolveHost(String url) {
		// Returns "" for a null URL, a missing host or any failure. getByName does a DNS lookup
		// and blocks the caller until it ends.
		String ip = "";

		try {
			if (url != null) {
				Uri uri = Uri.parse(url);
				String hostname = uri.getHost();

				if (!TextUtils.isEmpty(hostname)) {
					ip = InetAddress.getByName(hostname).getHostAddress();
				}
			}
		} catch (final IllegalStateException e) {
			Logger.logError("MediaPlayerMgr", e, "regex parser failed");
		} catch (final UnknownHostException e) {
			Logger.logError("MediaPlayerMgr", e, "Convert IP failed");
		} catch (final Exception ex) {
			Logger.logError("MediaPlayerMgr", ex, "ChangeDomain");
		} 

		return ip;
	}
	
	/**
	 * 在url中根据key获得值，未找到返回空字符串
	 */
	public static String getQueryParam(String url, String key) {
		String ret = "";
		try {
			if (null != url && url.length() > 0) {
				// index starts just after '?', or at 0 when there is none, so a bare "a=1&b=2"
				// string is also parsed.
				int split = 0, index = url.indexOf('?') + 1;
				while (split >= 0) {
					split = url.indexOf('&', index);
					String line;
					if (split < 0) {
						line = url.substring(index);
					} else {
						line = url.substring(index, split);
					}
					index = split + 1;

					String[] array = line.split("=");
					String paramKey = array[0];
					String paramValue = "";
					if (array.length != 1) {
						String value = array[1];
						try {
							paramValue = java.net.URLDecoder.decode(value,
									"utf-8");
						} catch (UnsupportedEncodingException e) {
						}
					}
					// The first matching key wins.
					if (!TextUtils.isEmpty(paramKey) && paramKey.equals(key)) {
						ret = paramValue;
						break;
					}
				}
			}

		} catch (final Exception ex) {
			// Any exception, such as a malformed percent escape in a value, is logged and the
			// result stays "".
			Logger.logError("MediaPlayerMgr", ex, "ChangeDomain");
		}
		return ret;
	}
}

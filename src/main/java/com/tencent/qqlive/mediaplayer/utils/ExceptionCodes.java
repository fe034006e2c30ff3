package com.tencent.qqlive.mediaplayer.utils;

import com.tencent.qqlive.mediaplayer.http.VolleyError;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Error code reported for a failure of a CGI request, by the kind of exception.
 */
public class ExceptionCodes {
	public static int getErrorCode(Throwable t) {
		if (t == null) {
			return 0;
		}
		if (t instanceof VolleyError) {
			VolleyError error = (VolleyError) t;
			if (error.getStatusCode() > 0) {
				return 1000 + error.getStatusCode();
			}
			return t.getCause() != null && t.getCause() != t ? getErrorCode(t.getCause()) : 1001;
		}
		if (t instanceof UnknownHostException) {
			return 1002;
		}
		if (t instanceof ConnectException) {
			return 1003;
		}
		if (t instanceof SocketTimeoutException) {
			return 1004;
		}
		if (t instanceof MalformedURLException) {
			return 1005;
		}
		if (t instanceof IOException) {
			return 1006;
		}
		if (t instanceof JSONException) {
			return 1007;
		}
		return 1001;
	}
}

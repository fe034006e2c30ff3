package com.tencent.qqlive.mediaplayer.http.toolbox;

import com.tencent.qqlive.mediaplayer.http.Request;
import com.tencent.qqlive.mediaplayer.http.VolleyError;

import java.io.IOException;
import java.util.Map;

/**
 * Sends a request through the stack and turns failures into VolleyError.
 */
public class BasicNetwork {
	private final HurlStack stack;

	public static class NetworkResponse {
		public final byte[] data;
		public final String charset;

		NetworkResponse(byte[] data, String charset) {
			this.data = data;
			this.charset = charset;
		}
	}

	public BasicNetwork(HurlStack stack) {
		this.stack = stack;
	}

	public NetworkResponse performRequest(Request<?> request, Map<String, String> headers, Map<String, String> params)
			throws VolleyError {
		int[] status = new int[1];
		String[] contentType = new String[1];
		try {
			byte[] body = stack.perform(request.getMethod(), request.getUrl(), headers, params, status, contentType);
			if (status[0] < 200 || status[0] > 299) {
				throw new VolleyError(new com.tencent.qqlive.mediaplayer.http.NetworkResponse(status[0], body), "HTTP " + status[0], null);
			}
			String charset = "UTF-8";
			if (contentType[0] != null && contentType[0].contains("charset=")) {
				charset = contentType[0].substring(contentType[0].indexOf("charset=") + 8).trim();
			}
			return new NetworkResponse(body, charset);
		} catch (IOException e) {
			throw new VolleyError(null, e.toString(), e);
		}
	}
}

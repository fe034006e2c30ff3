package com.tencent.qqlive.mediaplayer.http;

import java.util.Map;

/**
 * A request of the queue; subclasses give the headers, the form parameters and how the body is
 * turned into the answer.
 */
public abstract class Request<T> {
	private final int method;
	private final String url;
	private final Response.ErrorListener errorListener;

	public Request(int method, String url, Response.ErrorListener errorListener) {
		this.method = method;
		this.url = url;
		this.errorListener = errorListener;
	}

	/** 0 GET, 1 POST. */
	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return null;
	}

	protected Map<String, String> getParams() {
		return null;
	}

	Map<String, String> params() {
		return getParams();
	}

	protected abstract T parseResponse(byte[] body, String charset);

	protected abstract void deliverResponse(T response);

	public void deliverError(VolleyError error) {
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
	}
}

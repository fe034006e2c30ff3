package com.tencent.qqlive.mediaplayer.http;

/**
 * A failed request: what the server answered (null when it did not) and the cause.
 */
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError(NetworkResponse networkResponse, String message, Throwable cause) {
		super(message, cause);
		this.networkResponse = networkResponse;
	}

	/** HTTP status of the answer, 0 when there was none. */
	public int getStatusCode() {
		return networkResponse == null ? 0 : networkResponse.statusCode;
	}
}

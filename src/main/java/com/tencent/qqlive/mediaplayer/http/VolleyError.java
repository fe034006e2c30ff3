package com.tencent.qqlive.mediaplayer.http;

/**
 * A failed request: the HTTP status when the server answered (0 when it did not) and the cause.
 */
public class VolleyError extends Exception {
	private final int statusCode;

	public VolleyError(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

package com.tencent.qqlive.mediaplayer.http;

/**
 * Callbacks of a request of the player's small HTTP queue (after Volley's).
 */
public class Response {
	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}

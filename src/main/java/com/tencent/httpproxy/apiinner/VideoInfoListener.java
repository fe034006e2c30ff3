package com.tencent.httpproxy.apiinner;

/**
 * Receives a video info answer: a parsed object or the CGI's text, or an error.
 */
public interface VideoInfoListener {
	void onResult(int playId, Object result);

	void onResponse(int playId, String response);

	void onError(int playId, int errorCode, String message);
}

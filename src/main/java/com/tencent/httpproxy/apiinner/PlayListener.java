package com.tencent.httpproxy.apiinner;

/**
 * Told by a play manager how fetching a video's info and play url went.
 */
public interface PlayListener {
	/** @param response the video info CGI's answer */
	void onGetUrlSuccess(int playId, String response);

	void onGetUrlFailed(int playId, int errorCode, String response);
}

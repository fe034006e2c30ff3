package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

/**
 * Result of VideoInfoWrapper: the video info parsed from the CGI's answer, or the error.
 */
public interface VideoInfoCallback {
	void onSuccess(int playId, VideoInfo videoInfo);

	void onFailure(int playId, int errorCode, String message);
}

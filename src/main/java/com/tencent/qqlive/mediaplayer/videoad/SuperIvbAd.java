package com.tencent.qqlive.mediaplayer.videoad;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * The "super" in-video ad: one per video, shown over it while it plays.
 */
public interface SuperIvbAd {

	/** What the player hears from the ad; the same events as the ivb ad's. */
	interface SuperIvbAdCallback extends IvbAd.IvbAdCallback {
	}

	void setVideoView(IVideoViewBase videoView);

	void setCallback(SuperIvbAdCallback callback);

	void loadAd(TVK_PlayerVideoInfo videoInfo, String format, TVK_UserInfo userInfo);

	void closeAd();

	void release();

	boolean onTouch(View view, MotionEvent motionEvent);

	boolean isMidPagePresent();

	void removeMidPage();
}

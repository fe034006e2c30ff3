package com.tencent.qqlive.mediaplayer.videoad;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * An in-video (ivb) ad shown over the playing video at a time of it.
 */
public interface IvbAd {

	/** What the player hears from the ad. */
	interface IvbAdCallback {
		void onAdReceived();

		/** @param noAd the server answered that there is no ad */
		void onAdFailed(int errorCode, boolean noAd);

		void onLandingViewWillPresent();

		void onLandingViewClosed();

		void onPauseApplied();

		void onResumeApplied();

		/** Play position of the video, ms. */
		long getPlayPosition();

		void onIvbDestroyed();
	}

	void setVideoView(IVideoViewBase videoView);

	void setCallback(IvbAdCallback callback);

	void loadAd(int index, int requestType, int zcTime, TVK_PlayerVideoInfo videoInfo, String format,
			TVK_UserInfo userInfo);

	void closeAd();

	void release();

	boolean onTouch(View view, MotionEvent motionEvent);

	boolean isMidPagePresent();

	void removeMidPage();
}

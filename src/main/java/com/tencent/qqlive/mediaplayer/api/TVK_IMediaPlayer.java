package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The SDK's media player as the app uses it: open a video by id (through the video info CGI) or
 * by url, control playback, and hear its events through the listeners below.
 */
public interface TVK_IMediaPlayer {

	interface OnPreAdListener {
		void onPreAdPreparing(TVK_IMediaPlayer player);

		void onPreAdPrepared(TVK_IMediaPlayer player, long duration);
	}

	interface OnMidAdListener {
		void onMidAdStartCountdown(TVK_IMediaPlayer player, long totalTime, long time);

		void onMidAdCountdown(TVK_IMediaPlayer player, long currentPlayTime);

		void onMidAdEndCountdown(TVK_IMediaPlayer player, long elapsed);

		void onMidAdPlayCompleted(TVK_IMediaPlayer player);
	}

	interface OnScrollAdListener {
		void onFinishAd(TVK_IMediaPlayer player, int adType);

		void onSwitchAd(TVK_IMediaPlayer player, int type, Object curPlayInfo, Object nextPlayInfo);
	}

	interface OnPostrollAdListener {
		void onPostrollAdPreparing(TVK_IMediaPlayer player);

		void onPostrollAdPrepared(TVK_IMediaPlayer player, long duration);
	}

	interface OnAdClickedListener {
		void onAdReturnClick(TVK_IMediaPlayer player);

		void onAdSkipClick(TVK_IMediaPlayer player, boolean isEnableSkip);

		void onAdFullScreenClick(TVK_IMediaPlayer player);

		void onAdExitFullScreenClick(TVK_IMediaPlayer player);

		void onAdWarnerTipClick(TVK_IMediaPlayer player);

		void onLandingViewClosed(TVK_IMediaPlayer player);
	}

	interface OnDanmuAdListener {
	}

	interface OnVideoPreparingListener {
		void onVideoPreparing(TVK_IMediaPlayer player);
	}

	interface OnVideoPreparedListener {
		void onVideoPrepared(TVK_IMediaPlayer player);
	}

	interface OnNetVideoInfoListener {
		void onNetVideoInfo(TVK_IMediaPlayer player, TVK_NetVideoInfo netVideoInfo);
	}

	interface OnCompletionListener {
		void onCompletion(TVK_IMediaPlayer player);
	}

	interface OnPermissionTimeoutListener {
		void onPermissionTimeout(TVK_IMediaPlayer player);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(TVK_IMediaPlayer player);
	}

	interface OnGetVideoPlayUrlListener {
		void onGetVideoPlayUrl(TVK_IMediaPlayer player, String url);
	}

	interface OnCaptureImageListener {
		void onCaptureImageSucceed(TVK_IMediaPlayer player, int width, int height, int posMs, Bitmap bitmap);

		void onCaptureImageFailed(TVK_IMediaPlayer player, int what, int extra);
	}

	interface OnErrorListener {
		/**
		 * @param model error group, @param what error type, @param extra error code
		 */
		boolean onError(TVK_IMediaPlayer player, int model, int what, int extra, String detailInfo, Object info);
	}

	interface OnInfoListener {
		boolean onInfo(TVK_IMediaPlayer player, int what, Object extra);
	}

	interface OnLogoPositonlistener {
		void onLogoPosition(TVK_IMediaPlayer player, int logoWidth, int logoHeight, int marginTop, int marginRight,
				boolean openTPDefeat);

		void onOriginalLogoPosition(TVK_IMediaPlayer player, int logoWidth, int logoHeight, int left, int top,
				boolean openTPDefeat);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TVK_IMediaPlayer player, int width, int height);
	}

	interface OnExternalSubtitleInfoListener {
		void onExernalSubtilteInfo(TVK_IMediaPlayer player, boolean isHasExternalInfo, int idVideoType);
	}

	interface OnControllerClickListener {
	}

	/**
	 * Opens a video by id: its info is fetched from the video info CGI, then it is prepared.
	 *
	 * @param definition wanted definition ("sd", "hd"...), empty for the default
	 * @param startPosition start position in ms; @param skipEndPosition end to skip in ms
	 */
	void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
			long startPosition, long skipEndPosition);

	void openMediaPlayerByUrl(Context context, String url, long startPosition, long skipEndPosition);

	void start();

	void pause();

	void stop();

	void release();

	void seekTo(int position);

	void switchDefinition(String definition);

	void setOutputMute(boolean mute);

	void setLoopback(boolean loop);

	boolean isPlaying();

	boolean isPauseing();

	boolean isContinuePlaying();

	long getDuration();

	long getCurrentPostion();

	int getVideoWidth();

	int getVideoHeight();

	void setOnPreAdListener(OnPreAdListener listener);

	void setOnVideoPreparingListener(OnVideoPreparingListener listener);

	void setOnVideoPreparedListener(OnVideoPreparedListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnNetVideoInfoListener(OnNetVideoInfoListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}

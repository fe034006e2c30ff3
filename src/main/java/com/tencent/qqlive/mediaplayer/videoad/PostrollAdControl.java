/*
 * Contract for the controller of an ad shown after the main video; VideoAdFactory.createPostrollAd
 * returns a VideoPostrollAdImpl for it. The caller sets a Listener, opens the controller with
 * video info, a data id and user info, and attaches a view. It then drives playback through start,
 * pause, resume, skip, replay and stop, and receives ad and player events through the Listener.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * 贴片后广告Controller类
 */
public interface PostrollAdControl
{
	/**
	 * Receives ad lifecycle events (error, click, skip, start, pause, end, close) together with
	 * player-level events for position, state, size and captured frames. onAdProgress reports an
	 * int position, while onProgress reports a long.
	 */
	public interface Listener {
	
		//广告错误
		public void onAdError(int errorCode);

		//点击广告
		public void onAdClick();

		//跳过广告
		public void onAdSkip();

		//广告开始
		public void onAdStart();

		//广告暂停
		public void onAdPause();

		//广告结束
		public void onAdEnd();
		
		/**
		 * 进度变化通知
		 * @param position 当前播放到的位置
		 */
		public void onAdProgress(int position);

		public void onVideoPositionChanged(int position);		
		public void onEvent(int what, int extra);		
		
		public void onPlayStateChanged(int state);
		public void onStateChanged(int state, boolean isFullscreen, boolean isFolatView);
		public void onSizeChanged(int width, int height);
		public void onProgress(long position);
		public void onGetDisplayPicture(int channel, long sessionId, int width, int height, Bitmap picture, int duration);
		public void onAdClose();		
	}

	public void open(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo userInfo);
	public void setListener(Listener listener);
	public void setUserInfo(TVK_UserInfo userInfo);
	public void setExtra(Object extraObject);
	
	public void replay();
	public void setVolume(float volume);
	public void start();
	public void stop();
	public void reset();
	public void resume();
	public void pause();
	public void onComplete();
	public void skip();
	public void showControls();
	public void hideControls();
	public void dismiss();
	public void attachView(IVideoViewBase videoView);
	public void toggleFullscreen();
	public void setMuted(boolean muted);
	
	/**
	 * Position and duration are returned as long, unlike the int position in onAdProgress.
	 */
	public long getPosition();
	public long getDuration();
	public boolean isPlaying();
	public boolean isPaused();
	public boolean isPrepared();
	public boolean isFullscreen();
	public boolean isFinished();
	public boolean isLoaded();
	public boolean isAdShowing();
	
	/*
	 * 获取AdControl里的键值对应的值
	 */
	public int getAdIntValue(int key, int default_value)  throws IllegalStateException, IllegalArgumentException,  IllegalAccessException;

	public boolean enableAd(boolean adEnable);
	
}

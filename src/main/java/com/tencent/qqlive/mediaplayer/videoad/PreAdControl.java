/*
 * Contract for the controller of ads shown before the main video; VideoAdFactory.createPreAd
 * returns a VideoPreAdImpl for it. The caller sets a Callback, opens or reopens the controller
 * with video info, a data id and user info, then drives playback, fullscreen, mute and visibility.
 * The Callback receives the ad list through load, update and remove notifications, along with
 * lifecycle, progress, seek, buffer, size and frame events. It can also take part in back-key
 * handling.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.tencent.ads.data.AdItem;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;

/**
 * 贴片前广告Controller类
 *
 */
public interface PreAdControl
{
	/**
	 * Apart from the boolean onBackPressed, every callback here returns void. onEvent passes two
	 * untyped extras next to the event code, and onPositionInfo delivers an AdPositionInfo.
	 */
	public interface Callback {

		public void onAdError(int errorCode);
		public void onPlayStateChanged(int state);

		/*
		 * 注入广告列表接口 
		 */
		public void onAdListLoaded(List<AdItem> chatFragmentList);
		
		/*
		 * 列表更新接口 
		 */
		public void onAdListUpdated(List<AdItem> chatFragmentList);
		
		/**
		 * 接口删除广告列表
		 */
		public void onAdListRemoved(List<AdItem> chatFragmentList);
		
		/**
		 * 广告跳过接口
		 */
		public void onAdSkip();
		
		/**
		 * 点击广告
		 */
		public void onAdClick();
		
		/**
		 * 通知暂停贴片
		 */
		public void onAdPause();
		/**
		 * 通知恢复贴片
		 */
		public void onAdResume();		
		
		public void onAdClose();
		
		/*
		 * 开始播放接探
		 */
		public void onAdStart();

		public void onAdEnd();		

		public void onAdProgress(int position);

		/**
		 * The from value and the byUser flag accompany the fullscreen state in the same call, as
		 * they do in onStateChanged.
		 */
		public void onVisibilityChanged(int from, boolean fullScreen, boolean byUser);

		// onDataReady for ad dictionary
		public void onDataReady(HashMap<Integer, Object> adData);
		public void onRangeChanged(int from, int to);
		public void onProgress(long position);		
		public void onEvent(int what, final Object extra1, final Object extra2);		
		public boolean onBackPressed();
		public void onPositionInfo(final AdPositionInfo positionInfo);
		// seek到时间
		public void onSeekDone(long position);		
		public void onSizeChanged(int width, int height);
		public void onStateChanged(int state, boolean isFullScreen, boolean byUser);
		public void onBufferUpdate(int current, int total);
		public void onFrameCaptured(int channel, long sessionId, int width, int height, Bitmap bitmap, int duration);		
		
	}
	
	public void setCallback(Callback callback);
	
	public void setUserInfo(TVK_UserInfo userInfo);

	public void open(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo userInfo);
	
	/**
	 * Takes the same arguments as open.
	 */
	public void reopen(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo userInfo);
	
	public void skip();
	public void setVolume(float volume);
	public void start();
	public void stop();
	public void reset();
	public void resume();	
	public void pause();
	public void showControls();
	public void hideControls();
	public void dismiss();
	public void attachView(IVideoViewBase videoView);
	public void toggleFullscreen();
	public void setMuted(boolean muted);
	
	public long getPosition();
	public long getDuration();
	public boolean isPlaying();
	public boolean isPaused();
	public boolean isPrepared();
	public boolean isFullscreen();
	public boolean isFinished();
	public boolean isLoaded();
	public boolean isAdShowing();
	public boolean isMuted();
	
	/**
	 * Unlike PostrollAdControl, this contract also exposes the ad id, the mute state, a reopen
	 * call and key-event handling.
	 */
	public String getAdId();

	public boolean enableAd(boolean adEnable);
	
	/*
	 * 获取AdControl里的键值对应的值
	 */
	public int getAdIntValue(int key, int default_value)  throws IllegalStateException, IllegalArgumentException,  IllegalAccessException;
	
	public void setExtra(Object extra);
	public boolean onKeyEvent(KeyEvent event);

}

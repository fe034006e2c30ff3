// Stand-in for the video SDK's pre-roll ad player, which fetches the ad list and plays the ad videos
// before/after the content. Not shipped: it plays no ad; opening it tells the listener there is
// none (error 200, as the ad server's "no ad"), after which it counts as finished.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.tencent.ads.data.AdItem;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import java.util.HashMap;
import java.util.List;

public class VideoPreAdImpl implements PreAdControl {
	/** The ad server's "no ad for this video" code. */
	private static final int NO_AD = 200;

	private PreAdControl.Callback2 callback;
	private boolean finished = false;

	public VideoPreAdImpl(Context context, IVideoViewBase view, Object extra) {
	}

	@Override
	public void setCallback(Callback2 callback) {
		this.callback = callback;
	}

	@Override
	public void setUserInfo(TVK_UserInfo paramUserInfo) {
	}

	@Override
	public void open(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo paramUserInfo) {
		finished = true;
		if (callback != null) {
			callback.onAdError(NO_AD);
		}
	}

	@Override
	public void reopen(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo paramUserInfo) {
		finished = true;
		if (callback != null) {
			callback.onAdError(NO_AD);
		}
	}

	@Override
	public void skip() {
	}

	@Override
	public void setVolume(float volume) {
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void reset() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void showControls() {
	}

	@Override
	public void hideControls() {
	}

	@Override
	public void dismiss() {
	}

	@Override
	public void attachView(IVideoViewBase videoView) {
	}

	@Override
	public void toggleFullscreen() {
	}

	@Override
	public void setMuted(boolean muted) {
	}

	@Override
	public long getPosition() {
		return 0;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public boolean isPrepared() {
		return false;
	}

	@Override
	public boolean isFullscreen() {
		return false;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public boolean isAdShowing() {
		return false;
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	@Override
	public String getAdId() {
		return null;
	}

	@Override
	public boolean enableAd(boolean adEnable) {
		return false;
	}

	@Override
	public int getAdIntValue(int key, int default_value) throws IllegalStateException, IllegalArgumentException,  IllegalAccessException {
		return default_value;
	}

	@Override
	public void setExtra(Object extra) {
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}
}

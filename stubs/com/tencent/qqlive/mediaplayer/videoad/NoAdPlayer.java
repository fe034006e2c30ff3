// Stand-in base of the video SDK's pre-roll and post-roll ad players, which fetch the ad list and
// play the ad videos before/after the content. Not shipped: it plays no ad; opening it tells the
// listener there is none (error 200, as the ad server's "no ad"), after which it counts as finished.
package com.tencent.qqlive.mediaplayer.videoad;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

abstract class NoAdPlayer {
	/** The ad server's "no ad for this video" code. */
	static final int NO_AD = 200;

	private boolean finished = false;

	/** Tells the player's listener that there is no ad. */
	abstract void onNoAd();

	public void open(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo paramUserInfo) {
		finished = true;
		onNoAd();
	}

	public void setUserInfo(TVK_UserInfo paramUserInfo) {
	}

	public void setExtra(Object extra) {
	}

	public void skip() {
	}

	public void setVolume(float volume) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void reset() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void showControls() {
	}

	public void hideControls() {
	}

	public void dismiss() {
	}

	public void attachView(IVideoViewBase videoView) {
	}

	public void toggleFullscreen() {
	}

	public void setMuted(boolean muted) {
	}

	public long getPosition() {
		return 0;
	}

	public long getDuration() {
		return 0;
	}

	public boolean isPlaying() {
		return false;
	}

	public boolean isPaused() {
		return false;
	}

	public boolean isPrepared() {
		return false;
	}

	public boolean isFullscreen() {
		return false;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isLoaded() {
		return false;
	}

	public boolean isAdShowing() {
		return false;
	}

	public boolean enableAd(boolean adEnable) {
		return false;
	}

	public int getAdIntValue(int key, int default_value) throws IllegalStateException, IllegalArgumentException,  IllegalAccessException {
		return default_value;
	}
}

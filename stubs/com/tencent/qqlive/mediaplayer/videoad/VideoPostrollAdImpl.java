// Stand-in for the video SDK's post-roll ad player, which fetches the ad list and plays the ad videos
// before/after the content. Not shipped: it plays no ad; opening it tells the listener there is
// none (error 200, as the ad server's "no ad"), after which it counts as finished.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class VideoPostrollAdImpl implements PostrollAdControl {
	/** The ad server's "no ad for this video" code. */
	private static final int NO_AD = 200;

	private PostrollAdControl.Listener callback;
	private boolean finished = false;

	public VideoPostrollAdImpl(Context context, IVideoViewBase view, Object extra) {
	}

	@Override
	public void open(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo paramUserInfo) {
		finished = true;
		if (callback != null) {
			callback.onAdError(NO_AD);
		}
	}

	@Override
	public void setListener(Listener listener) {
		this.callback = listener;
	}

	@Override
	public void setUserInfo(TVK_UserInfo paramUserInfo) {
	}

	@Override
	public void setExtra(Object extraObject) {
	}

	@Override
	public void replay() {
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
	public void onComplete() {
	}

	@Override
	public void skip() {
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
	public int getAdIntValue(int key, int default_value) throws IllegalStateException, IllegalArgumentException,  IllegalAccessException {
		return default_value;
	}

	@Override
	public boolean enableAd(boolean adEnable) {
		return false;
	}
}

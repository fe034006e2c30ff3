package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.MediaPlayerManager;
import com.tencent.qqlive.mediaplayer.renderview.ScrollVideoView;
import com.tencent.qqlive.mediaplayer.report.ReportInitializer;
import com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * Entry of the video SDK: the app starts it once with its key, then gets views and players from
 * its proxy factory.
 */
public class TVK_SDKMgr {
	private static final String TAG = "MediaPlayerMgr";

	private static final TVK_IProxyFactory proxyFactory = new TVK_IProxyFactory() {
		@Override
		public IVideoViewBase createVideoView(Context context) {
			return new TVK_PlayerVideoView(context, false);
		}

		@Override
		public IVideoViewBase createVideoView_Scroll(Context context) {
			return new ScrollVideoView(context);
		}

		@Override
		public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
			return new MediaPlayerManager(context, videoView);
		}
	};

	public static void setDebugEnable(boolean enable) {
		Logger.setDebugEnable(enable);
	}

	/**
	 * @param key the app's key for the SDK; @param uin the user, "" when not signed in
	 */
	public static void initSdk(Context context, String key, String uin) {
		TencentVideo.setApplicationContext(context);
		TencentVideo.setQQ(uin);
		ReportInitializer.init(context);
		// The player and ad configs (kept from last time, then fresh from the config server).
		MediaPlayerConfig.updatePlayerConfigAsync();
		MediaPlayerConfig.updateAdConfigAsync();
		Logger.log("TVK_SDKMgr.java", 0, 40, TAG, "initSdk, package: " + TencentVideo.getPackageName());
	}

	public static TVK_IProxyFactory getProxyFactory() {
		return proxyFactory;
	}
}

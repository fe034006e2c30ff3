package com.tencent.qqlive.mediaplayer.identity;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;

/**
 * Who plays: the user id, the device guid and the app's channel, platform and app ids that the
 * app set for the player.
 */
public class PlayerIdentity {
	private static String channelId = "";
	private static String platformId = "";
	private static String appId = "";

	public static String getUid() {
		return TencentVideo.getQQ();
	}

	public static String getGuid() {
		return TencentVideo.getStaGuid();
	}

	public static String getChannelId() {
		return channelId;
	}

	public static String getPlatformId() {
		return platformId;
	}

	public static String getAppId() {
		return appId;
	}
}

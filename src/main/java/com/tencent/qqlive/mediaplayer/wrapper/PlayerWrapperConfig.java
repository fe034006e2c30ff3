package com.tencent.qqlive.mediaplayer.wrapper;

/**
 * Debug switches of the player wrapper.
 */
public class PlayerWrapperConfig {
	/** Debug output of the reports. */
	public static boolean debugMode = false;
	/** Ad requests in test mode. */
	public static boolean isDebugAd = false;
}

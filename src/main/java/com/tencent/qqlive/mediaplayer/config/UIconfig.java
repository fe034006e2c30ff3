package com.tencent.qqlive.mediaplayer.config;

/**
 * How the SDK's player controls look in this app.
 */
public class UIconfig {
	public enum SCHEME {
		/** No controls of the SDK: the app draws its own. */
		NONE_STYLE,
		COMMON_STYLE
	}

	/** This app draws its own video controls. */
	public static SCHEME scheme = SCHEME.NONE_STYLE;
	/** Whether the host is the news app (which has its own report keys). */
	public static boolean isNewsApp = false;
}

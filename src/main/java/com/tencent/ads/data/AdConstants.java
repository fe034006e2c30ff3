package com.tencent.ads.data;

/**
 * Fixed values of the ad requests and reports.
 */
public class AdConstants {
	/** Platform id sent with ad requests (Android phone). */
	public static final String PLATFORM = "aphone";
	/** Who asks: the SDK inside an app. */
	public static final String REQUEST_FROM = "sdk";
	/** Report name prefixes of ad clicks and of the landing page opened by a click. */
	public static final String TCISD_CLICK = "click";
	public static final String TCISD_CLICKPAGE = "clickpage";
}

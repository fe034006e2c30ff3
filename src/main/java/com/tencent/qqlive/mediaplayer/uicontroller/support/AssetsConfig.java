package com.tencent.qqlive.mediaplayer.uicontroller.support;

/**
 * Holds where the SDK's control-view assets are, when the app gives them from outside its apk.
 */
public class AssetsConfig {
	/** Folder of the external assets, null when the apk's own assets are used. */
	public static String externalAssetsPath;
}

package com.tencent.qqlive.mediaplayer.utils;

/**
 * Older name of the player's log, kept by the ad and render classes; writes through Logger2.
 */
public class Logger {
	public static void d(String fileName, int module, int level, String tag, String msg) {
		Logger2.log(fileName, module, level, tag, msg);
	}

	public static void log(String fileName, int module, int level, String tag, String msg) {
		Logger2.log(fileName, module, level, tag, msg);
	}

	public static void d(String tag, Throwable t) {
		Logger2.e(tag, t);
	}
}

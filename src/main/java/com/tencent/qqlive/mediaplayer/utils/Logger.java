package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

/**
 * The player's log: each line carries the source file, a thread/module number, a level in the
 * player's own scale (10 error, 20 warn, 40 info, 50 debug) and a tag. Debug output is switched
 * by TVK_SDKMgr.setDebugEnable.
 */
public class Logger {
	private static volatile boolean debugEnable = false;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	public static boolean isDebugEnable() {
		return debugEnable;
	}

	private static int toPriority(int level) {
		if (level <= 10) {
			return Log.ERROR;
		} else if (level <= 20) {
			return Log.WARN;
		} else if (level <= 40) {
			return Log.INFO;
		}
		return Log.DEBUG;
	}

	/** The message parts are joined. */
	public static void log(String fileName, int module, int level, String tag, Object... msgs) {
		if (level > 20 && !debugEnable) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object m : msgs) {
			sb.append(m);
		}
		Log.println(toPriority(level), tag, "[" + fileName + "] " + sb);
	}

	public static void logJoined(String fileName, int module, int level, String tag, String... msgs) {
		log(fileName, module, level, tag, msgs);
	}

	public static void printLog(String fileName, int module, int level, String tag, String msg) {
		log(fileName, module, level, tag, msg);
	}

	public static void printTag(String fileName, int module, int level, String tag, String msg) {
		log(fileName, module, level, tag, msg);
	}

	public static void logTagged(String fileName, int module, int level, String tag, String subTag, String msg) {
		log(fileName, module, level, tag, subTag + ": " + msg);
	}

	public static void logWithSubTag(String fileName, int module, int level, String tag, String subTag, String msg) {
		logTagged(fileName, module, level, tag, subTag, msg);
	}

	public static void d(String fileName, int module, int level, String tag, String msg) {
		log(fileName, module, level, tag, msg);
	}

	public static void d(String tag, Throwable t) {
		e(tag, t);
	}

	public static void i(String tag, String msg) {
		if (debugEnable) {
			Log.i(tag, msg);
		}
	}

	public static void logMessage(String tag, String msg) {
		i(tag, msg);
	}

	public static void e(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

	public static void logException(String tag, Throwable t) {
		e(tag, t);
	}

	public static void printException(String tag, Throwable t) {
		e(tag, t);
	}

	public static void logError(String tag, Throwable t) {
		e(tag, t);
	}

	public static void logError(String tag, Throwable t, String msg) {
		Log.e(tag, msg, t);
	}

	public static void logThrowable(String tag, Throwable t) {
		e(tag, t);
	}
}

/*
 * Logging front end that writes each message to Logcat under one shared tag, with the caller's tag
 * as a prefix. Each message is also mirrored to LogPointUtil at the matching level. Only debug
 * output is gated by OPEN_LOG; info, warning and error messages are always written.
 */
package com.zenvelia.supportjar.utils;

import android.util.Log;

public class X5Log {
	private static final String X5Log_TAG =  "X5Log";
	
	public static boolean getLogEnable() {
		return X5Support_Global.OPEN_LOG;
	}
	
    public static void i(String tag, String info) {
		String showstr = tag + " | " + info;
		Log.i(X5Log_TAG, showstr);
		LogPointUtil.ins().pointSupportLog(LogPointUtil.INFO_LOG_LEVEL, X5Log_TAG, showstr);
	}

    public static void d(String tag, String info) {
		
		if (getLogEnable()) {
			String showstr = tag + " | " + info;
			Log.d(X5Log_TAG, showstr);
			LogPointUtil.ins().pointSupportLog(LogPointUtil.DEBUG_LOG_LEVEL, X5Log_TAG, showstr);
		}

	}
    
    public static void e(String tag, String info) {
		String showstr = tag + " | " + info;
		Log.e(X5Log_TAG, showstr);

		LogPointUtil.ins().pointSupportLog(LogPointUtil.ERROR_LOG_LEVEL, X5Log_TAG, showstr);
	}

    public static void w(String tag, String info) {
		String showstr = tag + " | " + info;
		Log.w(X5Log_TAG, showstr);
		LogPointUtil.ins().pointSupportLog(LogPointUtil.WARING_LOG_LEVEL, X5Log_TAG, showstr);
	}

}

/*
 * Prefixes each message with its tag and writes it to logcat under the single tag "X5Log", while
 * also passing it to LogPointUtil at the matching level. Only debug output is gated by
 * X52Support_Global.OPEN_LOG; warnings, errors and info are written on every call.
 */
package com.cyvadex.supportjar.utils;

import android.util.Log;

public class X5Log {
	private final static String X5Log_TAG = "X5Log";
	
	public static void d(String tag, String msg) {
		if (getLogEnable()) {
			String message = tag + " | " + msg;
			Log.d(X5Log_TAG, message);
			LogPointUtil.ins().pointSupportLog(LogPointUtil.DEBUG_LOG_LEVEL, X5Log_TAG, message);
		}
	}
	
	public static void w(String tag, String msg) {
		String message = tag + " | " + msg;
		Log.w(X5Log_TAG,  message);
		LogPointUtil.ins().pointSupportLog(LogPointUtil.WARING_LOG_LEVEL, X5Log_TAG, message);
	}
	
	public static void e(String tag, String msg) {
		String message = tag + " | " + msg;
		Log.e(X5Log_TAG, message);
		LogPointUtil.ins().pointSupportLog(LogPointUtil.ERROR_LOG_LEVEL, X5Log_TAG, message);
	}
	
	public static void i(String tag, String msg) {
		String message = tag + " | " + msg;
		Log.i(X5Log_TAG, message);
		LogPointUtil.ins().pointSupportLog(LogPointUtil.INFO_LOG_LEVEL, X5Log_TAG, message);
	}
	/**
	 * 返回代码运行行数
	 */
	public static String printStack() {
		// Inspects at most the first seven frames of a fresh Throwable and skips the printStack
		// frame itself, so up to six caller frames appear, each as "at class.method(file:line)".
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		StringBuffer sb = new StringBuffer();
		if (stacks != null) {
			sb.append("\n");
			for (int i = 0; i < stacks.length && i < 7; i++) {
				if(stacks[i].getMethodName().equals("printStack")){
					continue;
				}
				sb.append("at ");
				sb.append(stacks[i].getClassName() + ".");
				sb.append(stacks[i].getMethodName() + "(");
				sb.append(stacks[i].getFileName() + ":");
				sb.append(stacks[i].getLineNumber() + ")\n");
			}
		}
		return sb.toString();
	}

	/**
	 * 判断日志是否允许输出
	 */
	public static boolean getLogEnable() {
		// Reads the mutable flag on every call, so a change to OPEN_LOG takes effect on the next
		// debug message.
		return X52Support_Global.OPEN_LOG;
	}

}

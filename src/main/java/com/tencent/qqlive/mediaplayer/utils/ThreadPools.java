package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The player's threads: a pool for network and file work, a scheduler for timeouts, one
 * background looper for callbacks and the main thread.
 */
public class ThreadPools {
	public static final ExecutorService executor = Executors.newCachedThreadPool();
	private static ScheduledExecutorService scheduledExecutor;
	private static HandlerThread handlerThread;
	private static Handler handler;
	private static Handler mainHandler;

	public static synchronized ScheduledExecutorService getScheduledExecutor() {
		if (scheduledExecutor == null) {
			scheduledExecutor = Executors.newScheduledThreadPool(2);
		}
		return scheduledExecutor;
	}

	public static synchronized Looper getLooper() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("TVK_ThreadPools");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
		return handlerThread.getLooper();
	}

	private static synchronized Handler getHandler() {
		getLooper();
		return handler;
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static void post(Runnable r) {
		getHandler().post(r);
	}

	public static void postDelayed(Runnable r, long delayMs) {
		getHandler().postDelayed(r, delayMs);
	}

	public static void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			getMainHandler().post(r);
		}
	}
}

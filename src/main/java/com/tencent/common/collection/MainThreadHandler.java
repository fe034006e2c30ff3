package com.tencent.common.collection;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread. post() is static so it can be called on the class or on the
 * instance from getInstance().
 */
public class MainThreadHandler {
    private static volatile MainThreadHandler instance;
    private static volatile Handler handler;

    private MainThreadHandler() {
    }

    public static MainThreadHandler getInstance() {
        if (instance == null) {
            synchronized (MainThreadHandler.class) {
                if (instance == null) {
                    prepare();
                    instance = new MainThreadHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the main-thread handler if it is not there yet; safe to call from any thread.
     */
    public static void prepare() {
        if (handler == null) {
            synchronized (MainThreadHandler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    public static Handler getHandler() {
        prepare();
        return handler;
    }

    public static boolean post(Runnable r) {
        return getHandler().post(r);
    }

    /**
     * Runs r at once when already on the main thread, else posts it.
     */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return getHandler().postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    public void execute(Runnable r) {
        runOnMainThread(r);
    }

    public Looper getLooper() {
        return Looper.getMainLooper();
    }
}

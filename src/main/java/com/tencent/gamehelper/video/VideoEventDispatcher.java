/*
 * Lazily creates one shared dispatcher and forwards player events, each an int code, an int
 * parameter and a Bundle, to a single listener held by a weak reference.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 视频事件分发器
 */
public class VideoEventDispatcher {
    public static int EVENT_POSITION = 10000;
    public static int EVENT_SHARE = 10001;
    private static volatile VideoEventDispatcher instance;
    /**
     * Held weakly, so the dispatcher does not keep the listener alive; once it is collected,
     * dispatched events are dropped.
     */
    private WeakReference<PlayerEventListener> listenerRef;

    private VideoEventDispatcher() {
    }

    public static VideoEventDispatcher getInstance() {
        // Double-checked locking; the volatile field makes the second check see a fully built
        // instance.
        if (instance == null) {
            synchronized (VideoEventDispatcher.class) {
                if (instance == null) {
                    instance = new VideoEventDispatcher();
                }
            }
        }
        return instance;
    }

    public void setListener(PlayerEventListener l) {
        // Replaces any earlier listener, so only the latest one receives events.
        listenerRef = new WeakReference<PlayerEventListener>(l);
    }

    public void dispatchEvent(int event, int param, Bundle data) {
        if (listenerRef != null) {
            PlayerEventListener l = listenerRef.get();
            if (l != null) {
                l.onPlayerEvent(event, param, data);
            }
        }
    }
}

/*
 * Counts image loads still in flight and calls an idle callback once every listener it handed out
 * has finished. Each call to createListener registers a new listener under a unique id from the
 * atomic counter and cancels any pending idle check. A failed, completed or cancelled load removes
 * its listener. When the map becomes empty, a check is posted on the main looper 30 ms later, and
 * it calls onIdle only if the map is still empty at that moment.
 */
package com.tencent.gamehelper.ui.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoadTracker {
    private Handler handler = new Handler(Looper.getMainLooper());
    private SparseArray<TrackingImageListener> listenerMap = new SparseArray<TrackingImageListener>();
    private AtomicInteger idCounter = new AtomicInteger();
    private IdleCallback idleCallback = null;

    public void setIdleCallback(IdleCallback callback) {
        idleCallback = callback;
    }

    public ImageLoadingListener createListener() {
        final TrackingImageListener listener = new TrackingImageListener(idCounter.incrementAndGet());
        // Cancelling the pending check here means a load that starts during the 30 ms window stops
        // the idle callback that was already queued.
        handler.removeCallbacks(idleChecker);
        listenerMap.put(listener.getId(), listener);
        return listener;
    }

    private void removeListener(final TrackingImageListener listener) {
        listenerMap.remove(listener.getId());
        if (listenerMap.size() == 0) {
            // The short delay lets a caller start the next load before idle is reported, because
            // that start clears the check again.
            handler.postDelayed(idleChecker, 30);
        }
    }

    private Runnable idleChecker = new Runnable() {
        @Override
        public void run() {
            if (listenerMap.size() == 0) {
                if (idleCallback != null) {
                    idleCallback.onIdle();
                }
            }
        }
    };

    private class TrackingImageListener implements ImageLoadingListener {
        private int id;

        private TrackingImageListener(int id) {
            this.id = id;
        }

        private int getId() {
            return id;
        }

        /**
         * Only the end of a load matters, so starting a load leaves the listener registered.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            removeListener(this);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            removeListener(this);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            removeListener(this);
        }
    }

    public interface IdleCallback {
        void onIdle();
    }
}

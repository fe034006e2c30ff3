package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

/**
 * While a push is paused, sends the config's pause image as BGRA frames at the pause fps to its
 * callback, so viewers see the picture instead of the camera. When the pause time is over it
 * stops and runs its status listener on the main thread.
 */
final class PausePublisher {
    interface PauseCallback {
        void onBgraFrame(byte[] bgraData, int width, int height);
    }

    private final Handler mainHandler;
    private PauseCallback callback;
    private Runnable statusListener;
    private Thread sender;
    private volatile boolean running;

    PausePublisher(Context context) {
        mainHandler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
    }

    void setCallback(PauseCallback callback) {
        this.callback = callback;
    }

    void setStatusListener(Runnable listener) {
        statusListener = listener;
    }

    /** Starts sending the pause image of this config; any earlier sending stops first. */
    synchronized void setConfig(TXLivePushConfig config) {
        release();
        if (config == null) {
            return;
        }
        final Bitmap image = config.mPauseImg;
        final int fps = config.mPauseFps > 0 ? config.mPauseFps : 5;
        final long endAt = System.currentTimeMillis() + Math.max(0, config.mPauseTime) * 1000L;
        running = true;
        sender = new Thread("TXPausePublisher") {
            @Override
            public void run() {
                byte[] frame = image != null ? toBgra(image) : null;
                while (running && System.currentTimeMillis() < endAt) {
                    PauseCallback target = callback;
                    if (frame != null && target != null) {
                        target.onBgraFrame(frame, image.getWidth(), image.getHeight());
                    }
                    try {
                        Thread.sleep(1000L / fps);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                boolean finished;
                synchronized (PausePublisher.this) {
                    finished = running && sender == this;
                    if (finished) {
                        running = false;
                    }
                }
                if (finished) {
                    Runnable listener = statusListener;
                    if (listener != null) {
                        mainHandler.post(listener);
                    }
                }
            }
        };
        sender.start();
    }

    synchronized void release() {
        running = false;
        if (sender != null) {
            sender.interrupt();
            sender = null;
        }
    }


    private static byte[] toBgra(Bitmap image) {
        Bitmap argb = image.getConfig() == Bitmap.Config.ARGB_8888 ? image : image.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        argb.copyPixelsToBuffer(buffer);
        byte[] rgba = buffer.array();
        for (int i = 0; i + 3 < rgba.length; i += 4) {
            byte r = rgba[i];
            rgba[i] = rgba[i + 2];
            rgba[i + 2] = r;
        }
        return rgba;
    }
}

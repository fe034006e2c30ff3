package com.tencent.rtmp.video;

import android.content.Context;

/**
 * Screen capture for a push: the screen is mirrored (ScreenCaptureManager) into textures that a
 * render thread draws, with the watermark, into the hardware encoder's input surface.
 */
public class TXScreenCapture {
    GLRenderer                renderer;
    HwBFrameSupport           captureSource;
    private CameraManager.VideoConfig config;

    public TXScreenCapture(Context context) {
        if (context != null) {
            ScreenCaptureManager.getInstance().init(context);
        }
    }

    public synchronized void start(CameraManager.VideoConfig config) {
        stop();
        this.config = config;
        captureSource = new HwBFrameSupport();
        captureSource.start(config);
        renderer = new GLRenderer();
        renderer.setFrameListener(new ScreenCaptureTimestampListener(this));
        renderer.startRendering();
        renderer.queueEvent(new StartCaptureTask(this, config));
    }

    public synchronized void stop() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (captureSource != null) {
            captureSource.signalEndOfStream();
            captureSource = null;
        }
    }

    public synchronized boolean isEncodeEnabled() {
        return config != null && config.encodeEnabled;
    }

    /** Restarts capture with a rebuilt config (new size, bitrate or encode switch). */
    public synchronized void applyConfig(CameraManager.VideoConfig config) {
        start(config);
    }

    public synchronized void setVideoBitrate(int bitrate) {
        if (config != null) {
            config.videoBitrate = bitrate;
        }
        if (captureSource != null) {
            captureSource.setBitrate(bitrate);
        }
    }

    public synchronized void setBitrateRange(int minBitrate, int maxBitrate) {
        if (config != null) {
            config.minVideoBitrate = minBitrate;
            config.maxVideoBitrate = maxBitrate;
            if (captureSource != null) {
                captureSource.setBitrateRange(config);
            }
        }
    }

    public synchronized void setVideoFps(int fps) {
        if (config != null) {
            config.videoFps = fps;
        }
        if (renderer != null) {
            renderer.setFrameRate(fps);
        }
    }
}

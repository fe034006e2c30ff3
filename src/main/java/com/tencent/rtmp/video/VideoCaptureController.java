/*
 * Owns one encoder and one rendering pipeline for each capture session. start tears down any
 * earlier session, starts the encoder and then the pipeline, and blocks until CaptureStartTask has
 * connected the two on the pipeline; stop releases both. The setters pass changes on to whichever
 * of the two exists, and do nothing before start or after stop. lock guards encoder, pipeline and
 * paramsRef, while notifyLock carries only the start handshake.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;

public class VideoCaptureController {
    private static final String TAG = VideoCaptureController.class.getSimpleName();
    /**
     * Held weakly, so isEncoding reports false once the caller's config is no longer reachable.
     */
    private WeakReference<CameraManager.VideoConfig> paramsRef;
    HwBFrameSupport encoder = null;
    private Object lock = new Object();
    Object notifyLock = new Object();
    /** Set by CaptureStartTask under notifyLock, so a notify sent before start waits is not lost. */
    boolean captureStarted;
    GLRenderer pipeline = null;

    public final FilterChain getFilter() {
        synchronized (this.lock) {
            FilterChain filter = null;
            if (this.pipeline != null) {
                filter = this.pipeline.getDrawer();
            }
            return filter;
        }
    }

    /**
     * Holds lock for the whole wait, so every other method here blocks until capture is set up.
     */
    public final void start(CameraManager.VideoConfig config) {
        synchronized (this.lock) {
            releaseResources();
            this.paramsRef = new WeakReference<>(config);
            // The encoder is started before the pipeline because CaptureStartTask reads the
            // encoder's input surface.
            this.encoder = new HwBFrameSupport();
            this.encoder.start(config);
            TXRtmpApi.setVideoEncoderParam(config.width, config.height, 0);
            this.pipeline = new GLRenderer();
            this.pipeline.setFrameListener(new EncoderTimestampListener(this));
            this.pipeline.startRendering();
            // block until the render thread has finished setting up capture
            synchronized (this.notifyLock) {
                // The flag is cleared and the task queued while notifyLock is held, so the task
                // cannot set the flag before wait releases the monitor. The loop waits again after
                // a spurious wakeup.
                this.captureStarted = false;
                this.pipeline.queueEvent(new CaptureStartTask(this, config));
                try {
                    while (!this.captureStarted) {
                        this.notifyLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    TXLog.e(TAG, "start failed !!! " + e.toString());
                }
            }
            return;
        }
    }

    public final void stop() {
        synchronized (this.lock) {
            releaseResources();
            return;
        }
    }

    /**
     * The pipeline is released first, then the encoder gets end of stream. Both fields end up
     * null, which turns the setters into no-ops.
     */
    private void releaseResources() {
        if (this.pipeline != null) {
            this.pipeline.release();
        }
        this.pipeline = null;
        if (this.encoder != null) {
            this.encoder.signalEndOfStream();
        }
        this.encoder = null;
    }

    public final void setRotation(int rotation) {
        synchronized (this.lock) {
            if (this.encoder != null) {
                // Written straight into the running encoder's config.
                this.encoder.config.rotation = rotation;
            }
            return;
        }
    }

    public final void setEncodeSize(int encodeWidth, int encodeHeight) {
        synchronized (this.lock) {
            if (this.encoder != null) {
                // A fresh config carries only the size; all its other fields keep their defaults.
                CameraManager.VideoConfig config = new CameraManager.VideoConfig();
                config.width = encodeWidth;
                config.height = encodeHeight;
                this.encoder.setBitrateRange(config);
            }
            return;
        }
    }

    public final void setVideoFps(int fps) {
        synchronized (this.lock) {
            if (this.pipeline != null) {
                this.pipeline.setFrameRate(fps);
            }
            return;
        }
    }

    public final void setVideoBitrate(int bitrate) {
        synchronized (this.lock) {
            if (this.encoder != null) {
                this.encoder.setBitrate(bitrate);
            }
        }
    }

    public final void setBitrateRange(int minBitrate, int maxBitrate) {
        synchronized (this.lock) {
            if (this.encoder != null) {
                // A fresh config carries only the two bitrate limits; all its other fields keep
                // their defaults.
                CameraManager.VideoConfig config = new CameraManager.VideoConfig();
                config.minVideoBitrate = minBitrate;
                config.maxVideoBitrate = maxBitrate;
                this.encoder.setBitrateRange(config);
            }
        }
    }

    /** Takes a rebuilt config: encode size, bitrate, fps and whether encoding is on. */
    public final void applyConfig(CameraManager.VideoConfig config) {
        synchronized (this.lock) {
            this.paramsRef = new WeakReference<>(config);
        }
        // Each setter takes lock on its own, so the three changes are not applied as one step.
        // Each is skipped when its target is missing.
        setEncodeSize(config.width, config.height);
        setVideoBitrate(config.videoBitrate);
        setVideoFps(config.videoFps);
    }

    /**
     * False when no config was stored or the stored one has been collected; otherwise the config's
     * encodeEnabled flag decides.
     */
    public final boolean isEncoding() {
        CameraManager.VideoConfig config;
        synchronized (this.lock) {
            if (this.paramsRef == null) {
                return false;
            }
            config = this.paramsRef.get();
        }
        // The config is read under lock and checked outside it; the local strong reference keeps
        // it alive in between.
        if (config == null) {
            return false;
        }
        return config.encodeEnabled;
    }
}

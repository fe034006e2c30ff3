package com.tencent.rtmp;

import android.os.Bundle;

import com.tencent.rtmp.video.BeautyCameraView;
import com.tencent.rtmp.video.CameraManager;
import com.tencent.rtmp.net.ServerConfig;

/**
 * Runs one push event on the publisher. It adjusts encoders for codes 1005, 1006 and 1106, handles
 * a few others, then forwards the event to pushListener.
 */
final class PushEventRunnable implements Runnable {

    final LivePusher __publisher;
    final int __code;
    final Bundle __bundle;

    PushEventRunnable(final LivePusher publisher, final int code, final Bundle bundle) {
        __publisher = publisher;
        __code = code;
        __bundle = bundle;
        return;
    }

    @Override
    public final void run() {
        int bitrate;
        // Resolution and bitrate changes are applied only while publishing; otherwise the event is
        // just forwarded.
        if (this.__code == 1005 && this.__publisher.publishing) {
            bitrate = this.__bundle.getInt("EVT_PARAM1", 0);
            final int resolution = this.__bundle.getInt("EVT_PARAM2", -1);
            // A missing EVT_PARAM2 gives -1. Returning here also skips the listener, so the event
            // is swallowed.
            if (resolution < 0) {
                return;
            }
            if (this.__publisher.config != null) {
                this.__publisher.config.mVideoResolution = resolution;
            }
            if (this.__publisher.config != null) {
                this.__publisher.config.mVideoBitrate = bitrate;
            }
            // framesSent is 0 only before the first adjustment, so the check task is scheduled
            // once. The wait time is in seconds, e.g. 5 becomes 5000 ms.
            if (this.__publisher.framesSent == 0) {
                this.__publisher.mainHandler.postDelayed(this.__publisher.cpuFpsRunnable, ServerConfig.getInstance().getSpeedTestWaitTime() * 1000);
            }
            // framesSent keeps the latest bitrate and framesDropped the resolution;
            // HwAccelAutoSwitchRunnable reads them that way.
            this.__publisher.framesSent = bitrate;
            this.__publisher.framesDropped = resolution;
            // Only one source is reconfigured, in the order screen capture, renderer, hardware
            // encoder.
            if (this.__publisher.screenCapture != null) {
                final CameraManager.VideoConfig videoConfig = this.__publisher.buildEncoderConfig(false, false);
                // Carries over the current encode flag so a resolution switch does not turn
                // encoding on or off.
                videoConfig.encodeEnabled = this.__publisher.screenCapture.isEncodeEnabled();
                this.__publisher.screenCapture.applyConfig(videoConfig);
                TXLog.w("TXLivePublisher", "switch mScreenCapture resolution to " + resolution + ",bitrate to " + bitrate);
            } else if (this.__publisher.videoRenderer != null && this.__publisher.config != null) {
                final CameraManager.VideoConfig videoConfig = this.__publisher.buildEncoderConfig(false, true);
                this.__publisher.videoRenderer.setFrameParams(videoConfig.width, videoConfig.height, resolution);
                this.__publisher.videoRenderer.setEffect(bitrate);
                this.__publisher.videoRenderer.setBeautyLevel(this.__publisher.config.mBeautyLevel);
                this.__publisher.videoRenderer.setBrightnessLevel(this.__publisher.config.mWhiteningLevel);
                BeautyCameraView.noOpStart();
                BeautyCameraView.noOpStop();
                TXLog.w("TXLivePublisher", "switch mBeautySurface resolution to " + resolution + ",bitrate to " + bitrate);
                final LivePusher publisher = this.__publisher;
                // hardwareState becomes 2 without hardware acceleration and 1 with it; the
                // hardware encoder branch compares it against 3.
                if (this.__publisher.config.mHardwareAccel == 0) {
                    publisher.hardwareState = 2;
                } else {
                    publisher.hardwareState = 1;
                }
            } else if (this.__publisher.hardwareEncoder != null) {
                final CameraManager.VideoConfig videoConfig3 = this.__publisher.buildEncoderConfig(true, this.__publisher.hardwareState != 3);
                videoConfig3.encodeEnabled = this.__publisher.hardwareEncoder.isEncoding();
                this.__publisher.hardwareEncoder.applyConfig(videoConfig3);
                TXLog.w("TXLivePublisher", "switch mRawBufferPublisher resolution to " + resolution + ",bitrate to " + bitrate);
            }
        } else if (this.__code == 1006 && this.__publisher.publishing) {
            bitrate = this.__bundle.getInt("EVT_PARAM1", 0);
            if (this.__publisher.framesSent == 0) {
                this.__publisher.mainHandler.postDelayed(this.__publisher.cpuFpsRunnable, ServerConfig.getInstance().getSpeedTestWaitTime() * 1000);
            }
            this.__publisher.framesSent = bitrate;
            this.__publisher.framesDropped = this.__publisher.config.mVideoResolution;
            if (this.__publisher.config != null) {
                this.__publisher.config.mVideoBitrate = bitrate;
            }
            // A bitrate-only change goes to every active source, unlike a resolution change.
            if (this.__publisher.screenCapture != null) {
                this.__publisher.screenCapture.setVideoBitrate(bitrate);
                TXLog.w("TXLivePublisher", "change mScreenCapture bitrate to " + bitrate);
            }
            if (this.__publisher.videoRenderer != null) {
                this.__publisher.videoRenderer.setEffect(bitrate);
                TXLog.w("TXLivePublisher", "change mBeautySurface bitrate to " + bitrate);
            }
            if (this.__publisher.hardwareEncoder != null) {
                this.__publisher.hardwareEncoder.setVideoBitrate(bitrate);
                TXLog.w("TXLivePublisher", "change mRawBufferPublisher bitrate to " + bitrate);
            }
        } else if (this.__code == -1310) {
            this.__publisher.stopScreenCapture();
        } else if (this.__code == 1103) {
            this.__publisher.config.setHardwareAcceleration(0);
            this.__publisher.setConfig(this.__publisher.config);
        } else if (this.__code == 1106) {
            // Turns off encoding on the first source that has it on. If none does, hardware
            // acceleration is switched off and the config reapplied.
            if (this.__publisher.videoRenderer != null && this.__publisher.videoRenderer.isEncodeEnabled()) {
                final CameraManager.VideoConfig videoConfig4 = this.__publisher.buildEncoderConfig(false, false);
                videoConfig4.encodeEnabled = false;
                this.__publisher.videoRenderer.applyConfig(videoConfig4);
            } else if (this.__publisher.screenCapture != null && this.__publisher.screenCapture.isEncodeEnabled()) {
                final CameraManager.VideoConfig videoConfig5 = this.__publisher.buildEncoderConfig(false, false);
                videoConfig5.encodeEnabled = false;
                this.__publisher.screenCapture.applyConfig(videoConfig5);
            } else if (this.__publisher.hardwareEncoder != null && this.__publisher.hardwareEncoder.isEncoding()) {
                final CameraManager.VideoConfig videoConfig6 = this.__publisher.buildEncoderConfig(false, false);
                videoConfig6.encodeEnabled = false;
                this.__publisher.hardwareEncoder.applyConfig(videoConfig6);
            } else {
                this.__publisher.config.setHardwareAcceleration(0);
                this.__publisher.setConfig(this.__publisher.config);
            }
        }
        // Every event that did not return early reaches the listener. -1307 (network lost) also
        // ends the push first, but only when a listener is set.
        if (this.__publisher.pushListener != null) {
            if (this.__code == -1307) {
                this.__publisher.stopPublish();
            }
            this.__publisher.pushListener.onPushEvent(this.__code, this.__bundle);
        }
    }

}

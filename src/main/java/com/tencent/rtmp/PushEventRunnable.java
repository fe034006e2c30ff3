/*
 * Handles one push event code with its bundle, adjusting the publisher's encoding before passing
 * the event to the push listener. Code 1005 applies a new resolution and bitrate, and 1006 a new
 * bitrate; both act only while publishing. Code -1310 stops screen capture, and 1103 turns
 * hardware acceleration off. Code 1106 turns encoding off on the first video source that is
 * encoding, or else turns hardware acceleration off. Both change paths record lastBitrate and
 * lastResolution, and on the first change they schedule cpuFpsRunnable on the main handler.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import com.tencent.rtmp.video.BeautyCameraView;
import com.tencent.rtmp.video.CameraManager;
import com.tencent.rtmp.net.ServerConfig;

final class PushEventRunnable implements Runnable {

    final LivePusher publisher;
    final int code;
    final Bundle bundle;

    PushEventRunnable(final LivePusher publisher, final int code, final Bundle bundle) {
        this.publisher = publisher;
        this.code = code;
        this.bundle = bundle;
        return;
    }

    @Override
    public final void run() {
        int bitrate;
        // EVT_PARAM1 carries the new bitrate and EVT_PARAM2 the new resolution value. A missing or
        // negative resolution ends the run here, so the listener never gets that event.
        if (this.code == 1005 && this.publisher.publishing) {
            bitrate = this.bundle.getInt("EVT_PARAM1", 0);
            final int resolution = this.bundle.getInt("EVT_PARAM2", -1);
            if (resolution < 0) {
                return;
            }
            if (this.publisher.config != null) {
                this.publisher.config.mVideoResolution = resolution;
            }
            if (this.publisher.config != null) {
                this.publisher.config.mVideoBitrate = bitrate;
            }
            // lastBitrate is 0 only before the first adjustment, so the check task is scheduled
            // once. The wait time is in seconds, e.g. 5 becomes 5000 ms.
            if (this.publisher.lastBitrate == 0) {
                this.publisher.mainHandler.postDelayed(this.publisher.cpuFpsRunnable, ServerConfig.getInstance().getSpeedTestWaitTime() * 1000);
            }
            // lastBitrate keeps the latest bitrate and lastResolution the resolution;
            // HwAccelAutoSwitchRunnable reads them that way.
            this.publisher.lastBitrate = bitrate;
            this.publisher.lastResolution = resolution;
            // Only one video source is switched. They are tried in order: screen capture, then
            // videoRenderer (which also needs a config), then the hardware encoder.
            if (this.publisher.screenCapture != null) {
                final CameraManager.VideoConfig videoConfig = this.publisher.buildEncoderConfig(false, false);
                // The source's current encode flag is carried into the new config, so applying it
                // keeps encoding on or off as it was.
                videoConfig.encodeEnabled = this.publisher.screenCapture.isEncodeEnabled();
                this.publisher.screenCapture.applyConfig(videoConfig);
                TXLog.w("TXLivePublisher", "switch mScreenCapture resolution to " + resolution + ",bitrate to " + bitrate);
            } else if (this.publisher.videoRenderer != null && this.publisher.config != null) {
                final CameraManager.VideoConfig videoConfig = this.publisher.buildEncoderConfig(false, true);
                // The renderer gets the width and height from the built config, along with the raw
                // resolution value. Then it gets the bitrate, and the beauty and whitening levels
                // from config.
                this.publisher.videoRenderer.setFrameParams(videoConfig.width, videoConfig.height, resolution);
                this.publisher.videoRenderer.updateVideoBitrate(bitrate);
                this.publisher.videoRenderer.setBeautyLevel(this.publisher.config.mBeautyLevel);
                this.publisher.videoRenderer.setBrightnessLevel(this.publisher.config.mWhiteningLevel);
                BeautyCameraView.noOpStart();
                BeautyCameraView.noOpStop();
                TXLog.w("TXLivePublisher", "switch mBeautySurface resolution to " + resolution + ",bitrate to " + bitrate);
                // hardwareState records the encoder kind after the switch: 2 when mHardwareAccel
                // is 0, otherwise 1.
                if (this.publisher.config.mHardwareAccel == 0) {
                    publisher.hardwareState = 2;
                } else {
                    publisher.hardwareState = 1;
                }
            } else if (this.publisher.hardwareEncoder != null) {
                // The second argument is false only while hardwareState is 3.
                final CameraManager.VideoConfig videoConfig = this.publisher.buildEncoderConfig(true, this.publisher.hardwareState != 3);
                videoConfig.encodeEnabled = this.publisher.hardwareEncoder.isEncoding();
                this.publisher.hardwareEncoder.applyConfig(videoConfig);
                TXLog.w("TXLivePublisher", "switch mRawBufferPublisher resolution to " + resolution + ",bitrate to " + bitrate);
            }
        } else if (this.code == 1006 && this.publisher.publishing) {
            bitrate = this.bundle.getInt("EVT_PARAM1", 0);
            if (this.publisher.lastBitrate == 0) {
                this.publisher.mainHandler.postDelayed(this.publisher.cpuFpsRunnable, ServerConfig.getInstance().getSpeedTestWaitTime() * 1000);
            }
            this.publisher.lastBitrate = bitrate;
            this.publisher.lastResolution = this.publisher.config.mVideoResolution;
            if (this.publisher.config != null) {
                this.publisher.config.mVideoBitrate = bitrate;
            }
            if (this.publisher.screenCapture != null) {
                this.publisher.screenCapture.setVideoBitrate(bitrate);
                TXLog.w("TXLivePublisher", "change mScreenCapture bitrate to " + bitrate);
            }
            if (this.publisher.videoRenderer != null) {
                this.publisher.videoRenderer.updateVideoBitrate(bitrate);
                TXLog.w("TXLivePublisher", "change mBeautySurface bitrate to " + bitrate);
            }
            if (this.publisher.hardwareEncoder != null) {
                this.publisher.hardwareEncoder.setVideoBitrate(bitrate);
                TXLog.w("TXLivePublisher", "change mRawBufferPublisher bitrate to " + bitrate);
            }
        } else if (this.code == -1310) {
            this.publisher.stopScreenCapture();
        } else if (this.code == 1103) {
            // Setting mode 0 and then reapplying the config turns hardware acceleration off.
            this.publisher.config.setHardwareAcceleration(0);
            this.publisher.setConfig(this.publisher.config);
        } else if (this.code == 1106) {
            // Only the first source found encoding is stopped, checked in the order videoRenderer,
            // screen capture, hardware encoder. That source gets a fresh config with encoding off.
            if (this.publisher.videoRenderer != null && this.publisher.videoRenderer.isEncodeEnabled()) {
                final CameraManager.VideoConfig videoConfig = this.publisher.buildEncoderConfig(false, false);
                videoConfig.encodeEnabled = false;
                this.publisher.videoRenderer.applyConfig(videoConfig);
            } else if (this.publisher.screenCapture != null && this.publisher.screenCapture.isEncodeEnabled()) {
                final CameraManager.VideoConfig videoConfig = this.publisher.buildEncoderConfig(false, false);
                videoConfig.encodeEnabled = false;
                this.publisher.screenCapture.applyConfig(videoConfig);
            } else if (this.publisher.hardwareEncoder != null && this.publisher.hardwareEncoder.isEncoding()) {
                final CameraManager.VideoConfig videoConfig = this.publisher.buildEncoderConfig(false, false);
                videoConfig.encodeEnabled = false;
                this.publisher.hardwareEncoder.applyConfig(videoConfig);
            } else {
                // When no source is encoding, hardware acceleration is turned off, as for 1103.
                this.publisher.config.setHardwareAcceleration(0);
                this.publisher.setConfig(this.publisher.config);
            }
        }
        // Every event that did not return early reaches the listener. -1307 (network lost) also
        // ends the push first, but only when a listener is set.
        if (this.publisher.pushListener != null) {
            if (this.code == -1307) {
                this.publisher.stopPublish();
            }
            this.publisher.pushListener.onPushEvent(this.code, this.bundle);
        }
    }

}

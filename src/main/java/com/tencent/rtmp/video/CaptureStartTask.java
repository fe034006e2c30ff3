/*
 * Performs the render-side half of VideoCaptureController.start. It points the pipeline at the
 * encoder's input surface, installs a drawing chain built from the config, and applies the
 * config's viewport and encode setting. It then wakes the start call that is waiting on
 * notifyLock.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;

final class CaptureStartTask implements Runnable {
    final VideoCaptureController manager;
    final CameraManager.VideoConfig params;

    CaptureStartTask(VideoCaptureController videoCaptureController, CameraManager.VideoConfig config) {
        this.manager = videoCaptureController;
        this.params = config;
    }

    @Override
    public final void run() {
        manager.pipeline.setSurface(manager.encoder.getInputSurface());
        manager.pipeline.setFrameRate(params.videoFps);
        HWEncoderRawBuffInput.RawBuffParams captureParams = new HWEncoderRawBuffInput.RawBuffParams();
        captureParams.params = params;
        // The chain gets the config plus only a weak reference back to the pipeline, so the chain
        // does not keep the pipeline reachable on its own.
        captureParams.encoderRef = new WeakReference<>(manager.pipeline);
        manager.pipeline.setDrawer(null, VideoDecoderFactory.createChain(2, captureParams));
        manager.pipeline.setViewport(params.width, params.height);
        manager.pipeline.setRenderingEnabled(params.encodeEnabled);
        TXRtmpApi.setVideoCaptureState(true);
        // This runs last, so start wakes only after every step above is done. The flag is set
        // before notify so that start's wait loop can tell a real wakeup from a spurious one.
        synchronized (manager.notifyLock) {
            manager.captureStarted = true;
            manager.notifyLock.notify();
            return;
        }
    }
}

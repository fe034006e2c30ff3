/*
 * Forwards each frame timestamp reported by the pipeline to the current encoder, and drops it when
 * no encoder exists, such as after stop.
 */
package com.tencent.rtmp.video;

final class EncoderTimestampListener implements GLRenderer.FrameListener {
    final VideoCaptureController manager;

    EncoderTimestampListener(VideoCaptureController videoCaptureController) {
        this.manager = videoCaptureController;
    }

    @Override
    public final void onFrameAvailable(long timestamp) {
        if (manager.encoder != null) {
            manager.encoder.addTimestamp(timestamp);
        }
    }
}

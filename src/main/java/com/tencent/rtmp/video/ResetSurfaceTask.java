package com.tencent.rtmp.video;

/**
 * On the GL thread: stops the preview and clears the frame pacing, so a later config starts afresh.
 */
final class ResetSurfaceTask implements Runnable {
    final BeautyCameraView view;

    ResetSurfaceTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        BeautyCameraView.closeCamera(view);
        BeautyCameraView.resetFpsWindowStart(view);
        BeautyCameraView.resetFrameCounter(view);
    }
}

package com.tencent.rtmp.video;

/**
 * On the GL thread: switches between front and back camera.
 */
final class FlipCameraTask implements Runnable {
    final BeautyCameraView view;

    FlipCameraTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        view.config.cameraOptions.frontCamera = !view.config.cameraOptions.frontCamera;
        if (view.cameraOpened) {
            BeautyCameraView.closeCamera(view);
            BeautyCameraView.openCamera(view);
        }
    }
}

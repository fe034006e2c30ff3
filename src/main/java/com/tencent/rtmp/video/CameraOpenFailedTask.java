package com.tencent.rtmp.video;

/**
 * On the main thread when the camera could not open: the preview view hides.
 */
final class CameraOpenFailedTask implements Runnable {
    final BeautyCameraView view;

    CameraOpenFailedTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        BeautyCameraView.clearCameraOpened(view);
        view.setVisibility(android.view.View.INVISIBLE);
    }
}

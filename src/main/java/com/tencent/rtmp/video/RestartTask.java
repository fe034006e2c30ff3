package com.tencent.rtmp.video;

/**
 * On the GL thread: closes the camera and opens it again with the current config.
 */
final class RestartTask implements Runnable {
    final BeautyCameraView view;

    RestartTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        BeautyCameraView.closeCamera(view);
        BeautyCameraView.openCamera(view);
    }
}

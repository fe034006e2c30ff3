package com.tencent.rtmp.video;

/**
 * On the main thread once the camera previews: the preview view shows.
 */
final class CameraOpenedTask implements Runnable {
    final BeautyCameraView view;

    CameraOpenedTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            view.setVisibility(android.view.View.VISIBLE);
        }
    }
}

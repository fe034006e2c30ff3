package com.tencent.rtmp.video;

/**
 * On the GL thread after opening: meters (and focuses) on the middle of the picture.
 */
final class DefaultMeteringTask implements Runnable {
    final BeautyCameraView view;

    DefaultMeteringTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        if (view.cameraOpened && view.camera != null) {
            BeautyCameraView.focusAt(view, view.getWidth() / 2, view.getHeight() / 2, view, false);
        }
    }
}

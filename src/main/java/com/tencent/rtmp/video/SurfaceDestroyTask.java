package com.tencent.rtmp.video;

/**
 * On the GL thread, before the surface goes: closes the camera and frees the GL resources.
 */
final class SurfaceDestroyTask implements Runnable {
    final BeautyCameraView view;

    SurfaceDestroyTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        BeautyCameraView.closeCamera(view);
    }
}

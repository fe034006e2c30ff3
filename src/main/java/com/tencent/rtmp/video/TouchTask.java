package com.tencent.rtmp.video;

/**
 * On the GL thread: a finger lifted on the preview focuses the camera there, when touch focus is on.
 */
final class TouchTask implements Runnable {
    final BeautyCameraView view;
    final int action;
    final int x;
    final int y;
    TouchTask(BeautyCameraView view, int action, int x, int y) {
        this.view = view;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        if (action == android.view.MotionEvent.ACTION_UP && view.cameraOpened && view.camera != null
                && view.config.cameraOptions.touchFocus) {
            BeautyCameraView.focusAt(view, x, y, view, true);
        }
    }
}

package com.tencent.rtmp.video;

/**
 * On the main thread: shows where the camera focuses after a touch.
 */
final class ShowFocusIndicatorTask implements Runnable {
    final BeautyCameraView view;
    final android.graphics.Rect rect;
    ShowFocusIndicatorTask(BeautyCameraView view, android.graphics.Rect rect) {
        this.view = view;
        this.rect = rect;
    }

    @Override
    public final void run() {
        if (view.config.focusIndicatorListener != null) {
            view.config.focusIndicatorListener.onFocus(rect);
        }
    }
}

package com.tencent.rtmp.video;

/**
 * On the GL thread, when the GPU cannot keep the frame rate: drops the sharpen pass.
 */
final class DropSharpenFilterTask implements Runnable {
    final BeautyCameraView view;

    DropSharpenFilterTask(BeautyCameraView view) {
        this.view = view;

    }

    @Override
    public final void run() {
        if (view.sharpenFilter != null) {
            view.sharpenFilter.destroy();
            view.sharpenFilter = null;
        }
    }
}

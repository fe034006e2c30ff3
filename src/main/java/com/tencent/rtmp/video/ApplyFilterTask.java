package com.tencent.rtmp.video;

/**
 * On the GL thread, when the GPU cannot keep the frame rate: drops the sharpen pass.
 */
final class ApplyFilterTask implements Runnable {
    final BeautyCameraView view;

    ApplyFilterTask(BeautyCameraView view) {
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

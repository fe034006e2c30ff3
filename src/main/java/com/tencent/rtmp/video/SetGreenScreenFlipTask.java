package com.tencent.rtmp.video;

/**
 * On the GL thread: flips the green-screen background picture or not.
 */
final class SetGreenScreenFlipTask implements Runnable {
    final BeautyCameraView view;
    final boolean flip;
    SetGreenScreenFlipTask(BeautyCameraView view, boolean flip) {
        this.view = view;
        this.flip = flip;
    }

    @Override
    public final void run() {
        view.greenScreenFlip = flip;
        if (view.beautyFilter != null && view.config.greenScreenFile != null) {
            view.beautyFilter.setGreenScreenFile(view.config.greenScreenFile, flip);
        }
    }
}

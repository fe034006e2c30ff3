package com.tencent.rtmp.video;

/**
 * On the GL thread: applies the whitening level, 0..9, already clamped into the config.
 */
final class SetBrightnessTask implements Runnable {
    final BeautyCameraView view;
    final int level;
    SetBrightnessTask(BeautyCameraView view, int level) {
        this.view = view;
        this.level = level;
    }

    @Override
    public final void run() {
        if (view.beautyFilter != null) {
            view.beautyFilter.setBrightnessLevel(view.config.whiteningLevel);
        }
    }
}

package com.tencent.rtmp.video;

/**
 * On the GL thread: applies the beauty (skin smoothing) level, 0..9, already clamped into the config.
 */
final class SetBeautyLevelTask implements Runnable {
    final BeautyCameraView view;
    final int level;
    SetBeautyLevelTask(BeautyCameraView view, int level) {
        this.view = view;
        this.level = level;
    }

    @Override
    public final void run() {
        if (view.beautyFilter != null) {
            view.beautyFilter.setBeautyLevel(view.config.beautyLevel * 0.78f);
        }
    }
}

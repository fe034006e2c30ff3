package com.tencent.rtmp.video;

/**
 * On the GL thread: a beauty level chosen by the app's slider, clamped to 0..9.
 */
final class SetLevelTask implements Runnable {
    final BeautyCameraView view;
    final int level;
    SetLevelTask(BeautyCameraView view, int level) {
        this.view = view;
        this.level = level;
    }

    @Override
    public final void run() {
        view.config.beautyLevel = level < 0 ? 0 : (level > 9 ? 9 : level);
        if (view.beautyFilter != null) {
            view.beautyFilter.setBeautyLevel(view.config.beautyLevel * 0.78f);
        }
    }
}

package com.tencent.rtmp.video;

/**
 * On the GL thread: how strongly the style filter applies, 0..1.
 */
final class SetIntensityTask implements Runnable {
    final BeautyCameraView view;
    final float intensity;
    SetIntensityTask(BeautyCameraView view, float intensity) {
        this.view = view;
        this.intensity = intensity;
    }

    @Override
    public final void run() {
        if (view.extraFilter != null) {
            view.extraFilter.setIntensity(intensity);
        }
    }
}

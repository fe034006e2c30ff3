package com.tencent.rtmp.video;

/**
 * On the GL thread: the watermark picture drawn over the pushed video (null for none).
 */
final class SetWatermarkTask implements Runnable {
    final BeautyCameraView view;
    final android.graphics.Bitmap watermark;
    SetWatermarkTask(BeautyCameraView view, android.graphics.Bitmap watermark) {
        this.view = view;
        this.watermark = watermark;
    }

    @Override
    public final void run() {
        view.config.watermark = watermark;
    }
}

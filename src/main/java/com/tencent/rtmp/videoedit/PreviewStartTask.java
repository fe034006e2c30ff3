package com.tencent.rtmp.videoedit;

// Retries on the main thread until the preview surface is available
final class PreviewStartTask implements Runnable {

    final MediaComposer composer;

    PreviewStartTask(MediaComposer composer) {
        this.composer = composer;
    }

    /**
     * Re-posts itself every 10 ms until the preview surface exists, then starts preview once.
     */
    @Override
    public final void run() {
        if (composer.previewSurface == null) {
            composer.mainHandler.postDelayed(composer.startPreviewTask, 10);
        } else {
            composer.startPreviewInternal();
        }
    }

}

package com.tencent.rtmp.video;

/**
 * On the GL thread: gives the encoder a new bitrate (kbps), as the auto bitrate asks.
 */
final class SetVideoBitrateTask implements Runnable {
    final BeautyCameraView view;
    final int bitrate;
    SetVideoBitrateTask(BeautyCameraView view, int bitrate) {
        this.view = view;
        this.bitrate = bitrate;
    }

    @Override
    public final void run() {
        view.config.videoBitrate = bitrate;
        if (view.hwEncoder != null) {
            view.hwEncoder.setBitrate(bitrate);
        }
    }
}

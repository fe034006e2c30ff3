package com.tencent.rtmp;

final class CpuFpsCheckRunnable implements Runnable {

    final LivePusher __publisher;

    CpuFpsCheckRunnable(final LivePusher publisher) {
        __publisher = publisher;
        return;
    }

    /**
     * Only forwards to startAudioRecorder on the publisher and holds no other state.
     */
    @Override
    public final void run() {
        __publisher.startAudioRecorder();
        return;
    }

}

package com.tencent.rtmp.video;

/**
 * On the GL thread: who hears the hardware encoder's output.
 */
final class SetEventListenerTask implements Runnable {
    final BeautyCameraView view;
    final com.tencent.rtmp.TXRtmpApi.EncoderOutputListener listener;
    SetEventListenerTask(BeautyCameraView view, com.tencent.rtmp.TXRtmpApi.EncoderOutputListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void run() {
        view.eventListener = listener;
        if (view.hwEncoder != null) {
            view.hwEncoder.setListener(listener);
        }
    }
}

/*
 * Queued task that swaps in the output listener on the encoder worker thread.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

final class SetListenerTask implements Runnable {

    final TXRtmpApi.EncoderOutputListener listener;
    final HwBFrameSupport owner;

    SetListenerTask(HwBFrameSupport owner, TXRtmpApi.EncoderOutputListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        owner.listener = listener;
        TXLog.w(HwBFrameSupport.TAG, "record:encoder set listener:" + owner.listener);
        // Replays an output format that arrived while no listener was set, so the new listener
        // still receives it.
        if (owner.formatReady && owner.outputFormat != null && owner.listener != null)
            owner.listener.onOutputFormatChanged(0, owner.outputFormat);
    }
}

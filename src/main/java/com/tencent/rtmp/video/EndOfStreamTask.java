/*
 * Queued task that runs on the encoder worker thread: on API 18 or later it signals end of Surface
 * input to the codec, logging any error, then sets the worker's stopRequested flag so its loop
 * exits in this pass.
 */
package com.tencent.rtmp.video;

import android.os.Build;

import com.tencent.rtmp.TXLog;

final class EndOfStreamTask implements Runnable {

    final HwBFrameSupport owner;

    EndOfStreamTask(HwBFrameSupport owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.encoder != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                owner.encoder.signalEndOfInputStream();
            } catch (Exception e) {
                TXLog.e(HwBFrameSupport.TAG, "signalEndOfInputStream error:" + e.toString());
            }
        }
        if (owner.encoderWorker != null)
            owner.encoderWorker.stopRequested = true;
    }
}

/*
 * Queued task that applies a new bitrate on the encoder worker thread, updating the shared config
 * copy and, on API 19 or later with a live codec, the codec itself.
 */
package com.tencent.rtmp.video;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;

final class SetBitrateTask implements Runnable {

    final int bitrate;
    final HwBFrameSupport owner;

    SetBitrateTask(HwBFrameSupport hwBFrameSupport, int bitrate) {
        this.owner = hwBFrameSupport;
        this.bitrate = bitrate;
    }

    @Override
    public final void run() {
        // An equal value does nothing; a new value stays in config even if setParameters then
        // throws.
        if (bitrate != owner.config.videoBitrate) {
            owner.config.videoBitrate = bitrate;

            //编码器已创建时动态调整码率
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT //KITKAT
                    && owner.encoder != null) {
                try {
                    Bundle bitrateBundle = new Bundle();
                    // 1200 kbps becomes 1,200,000 bps here.
                    bitrateBundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, owner.config.videoBitrate * 1000); //kbps转bps
                    owner.encoder.setParameters(bitrateBundle);
                    TXLog.w(HwBFrameSupport.TAG, "set BitRate to " + owner.config.videoBitrate + "kbps");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

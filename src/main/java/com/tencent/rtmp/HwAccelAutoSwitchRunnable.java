/*
 * Turns hardware-acceleration mode 2 into a fixed 1 or 0, using the server's whitelist check on
 * the publisher's last resolution and bitrate and the main-profile flag.
 */
package com.tencent.rtmp;

import com.tencent.rtmp.net.ServerConfig;

final class HwAccelAutoSwitchRunnable implements Runnable {

    final LivePusher publisher;

    HwAccelAutoSwitchRunnable(final LivePusher publisher) {
        this.publisher = publisher;
        return;
    }

    @Override
    public final void run() {
        // Only mode 2 is acted on. It is then replaced by 1 or 0, so a later run does nothing
        // unless the mode is set to 2 again.
        if (publisher.config.mHardwareAccel == 2) {
            // lastResolution holds the resolution and lastBitrate the bitrate from the last
            // adjustment.
            publisher.config.mHardwareAccel = ServerConfig.getInstance().isInHwWhite(this.publisher.lastResolution, this.publisher.lastBitrate, publisher.config.mEnableVideoHardEncoderMainProfile) ? 1 : 0;
            // The snapshot, when present, is kept in step: it reports hardware acceleration as on
            // exactly when the mode became 1.
            if (this.publisher.configSnapshot != null) {
                this.publisher.configSnapshot.hardwareAccel = this.publisher.config.mHardwareAccel != 0;
            }
            TXLog.e("TXLivePublisher", "@HWWhite@ Auto hwacc change to [" + this.publisher.config.mHardwareAccel + "] after speed test end with resolution:" + this.publisher.lastResolution + " bitrate:" + this.publisher.lastBitrate);
            // When the result is software encoding, CPU and frame-rate sampling starts and the
            // config is reapplied with mode 0.
            if (publisher.config.mHardwareAccel == 0) {
                TXLog.e("TXLivePublisher", "@HWWhite@ mDelayRunForCheckCPU_FPS : startCheckCpuFpsThread");

                publisher.startCpuFpsCheck();
                publisher.setConfig(this.publisher.config);
            }
        }
        return;
    }

}

package com.tencent.rtmp;

import com.tencent.rtmp.net.ServerConfig;

final class HwAccelAutoSwitchRunnable implements Runnable {

    final LivePusher __publisher;

    HwAccelAutoSwitchRunnable(final LivePusher publisher) {
        __publisher = publisher;
        return;
    }

    @Override
    public final void run() {
        // Acts only while acceleration is 2. That value is replaced by 1 or 0, so the decision is
        // made once.
        if (__publisher.config.mHardwareAccel == 2) {
            // framesDropped holds the resolution and framesSent the bitrate from the last
            // adjustment.
            __publisher.config.mHardwareAccel = ServerConfig.getInstance().isInHwWhite(this.__publisher.framesDropped, this.__publisher.framesSent, __publisher.config.mEnableVideoHardEncoderMainProfile) ? 1 : 0;
            if (this.__publisher.configSnapshot != null) {
                this.__publisher.configSnapshot.hardwareAccel = this.__publisher.config.mHardwareAccel != 0;
            }
            TXLog.e("TXLivePublisher", "@HWWhite@ Auto hwacc change to [" + this.__publisher.config.mHardwareAccel + "] after speed test end with resolution:" + this.__publisher.framesDropped + " bitrate:" + this.__publisher.framesSent);
            // Only a switch to 0 reapplies the config and starts the CPU/FPS check.
            if (__publisher.config.mHardwareAccel == 0) {
                TXLog.e("TXLivePublisher", "@HWWhite@ mDelayRunForCheckCPU_FPS : startCheckCpuFpsThread");

                __publisher.startCpuFpsCheck();
                __publisher.setConfig(this.__publisher.config);
            }
        }
        return;
    }

}

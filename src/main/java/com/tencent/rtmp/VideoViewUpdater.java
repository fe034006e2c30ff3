/*
 * Reapplies the LivePusher's settings to its render view: an encoder config built with both flags
 * false, the overlay bitmap and the beauty level. It then records the hardware state.
 */
package com.tencent.rtmp;

import com.tencent.rtmp.video.BeautyCameraView;
import com.tencent.rtmp.video.CameraManager;

final class VideoViewUpdater implements Runnable {
    final LivePusher owner;
    final BeautyCameraView renderView;

    VideoViewUpdater(LivePusher livePusher, BeautyCameraView beautyCameraView) {
        this.owner = livePusher;
        this.renderView = beautyCameraView;
    }

    @Override
    public final void run() {
        CameraManager.VideoConfig videoConfig = this.owner.buildEncoderConfig(false, false);
        this.renderView.setConfig(videoConfig);
        this.renderView.setWatermarkBitmap(this.owner.overlayBitmap);
        this.renderView.setBeautyLevel(this.owner.config.mBeautyLevel);
        BeautyCameraView.noOpPause();
        BeautyCameraView.noOpResume();
        // Nonzero mHardwareAccel gives state 1 and zero gives 2; e.g. mHardwareAccel 0 sets
        // hardwareState to 2.
        this.owner.hardwareState = this.owner.config.mHardwareAccel != 0 ? 1 : 2;
    }
}

package com.tencent.rtmp.video;

final class SetBitrateRangeTask implements Runnable {

    final CameraManager.VideoConfig config;
    final HwBFrameSupport owner;

    SetBitrateRangeTask(HwBFrameSupport owner, CameraManager.VideoConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void run() {
        // Orders the pair so the minimum bitrate never exceeds the maximum: min 30 with max 10
        // stores min 10, max 30.
        owner.config.maxVideoBitrate = config.minVideoBitrate < config.maxVideoBitrate ? config.maxVideoBitrate : config.minVideoBitrate;
        owner.config.minVideoBitrate = config.minVideoBitrate < config.maxVideoBitrate ? config.minVideoBitrate : config.maxVideoBitrate;
    }
}

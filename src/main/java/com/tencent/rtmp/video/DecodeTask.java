/*
 * Runnable that performs one decode step of its player when its handler runs it.
 */
package com.tencent.rtmp.video;

final class DecodeTask implements Runnable {
    final GpuVideoPlayer owner;

    DecodeTask(GpuVideoPlayer gpuVideoPlayer) {
        this.owner = gpuVideoPlayer;
    }

    @Override
    public final void run() {
        this.owner.decodeFrame();
    }
}
